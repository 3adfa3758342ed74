package com.rensavan.feature.venue.booking.grid

/** Click handler that toggles a single grid cell. */
internal class VenueGridCellToggle(
    val onToggle: (GridCell) -> Unit,
    val cell: GridCell,
) : () -> Unit {
    public override fun invoke() {
      // The cell is fixed at construction, so every click toggles that same cell.
      onToggle.invoke(cell)
    }
}

package com.rensavan.feature.venue.operate.grid

// Reports the tapped open cell's slot id.
private class OwnerGridOpenAction(private val onTapOpen: (String) -> Unit, private val cell: OwnerGridCell) :
    () -> Unit {
    /**
     * Passes only the slot id, never the whole cell.
     */
    override fun invoke() = onTapOpen(cell.slotId)
}

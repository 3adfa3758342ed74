package com.rensavan.feature.venue.booking.grid

/** Default content type for the grid cells: reads the cell, then yields null. */
internal class VenueGridItemsIndexedDefault2(
    val items: List<GridCell>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
      // This read still throws for an out-of-range index before null is returned.
      items[index]
      return null
    }
}

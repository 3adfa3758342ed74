package com.rensavan.feature.venue.booking.grid

/** Maps an item index to the key of the grid cell at that index. */
internal class VenueGridItemsIndexedDefault1(
    val key: (Int, GridCell) -> Any,
    val items: List<GridCell>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any {
      // The key sees both position and cell, so it may combine them.
      return key(index, items[index])
    }
}

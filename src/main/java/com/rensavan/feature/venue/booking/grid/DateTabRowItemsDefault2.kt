package com.rensavan.feature.venue.booking.grid

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/** Maps an item index to the key of the date at that index. */
internal class DateTabRowItemsDefault2(
    val key: (GridDayDto) -> Any,
    val items: List<GridDayDto>,
) : (Int) -> Any {
    public override fun invoke(index: Int): Any {
      // Lazy lists reject duplicate keys, so the key must differ between days.
      return key(items[index])
    }
}

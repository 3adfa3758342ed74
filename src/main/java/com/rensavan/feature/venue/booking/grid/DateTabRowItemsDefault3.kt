package com.rensavan.feature.venue.booking.grid

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/** Maps an item index to the content type of the date at that index. */
internal class DateTabRowItemsDefault3(
    val contentType: (GridDayDto) -> Any?,
    val items: List<GridDayDto>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
      // The index must be below items.size; a null content type is allowed.
      return contentType(items[index])
    }
}

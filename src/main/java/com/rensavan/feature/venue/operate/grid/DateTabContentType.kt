/*
 * Adapts a per-day content-type lambda into an index lookup over the given day list.
 */
package com.rensavan.feature.venue.operate.grid

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

class DateTabContentType(
    private val contentType: (GridDayDto) -> Any?,
    private val items: List<GridDayDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

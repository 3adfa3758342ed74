/*
 * Maps a list index to the caller's key for that day's entry.
 */
package com.rensavan.feature.venue.operate.grid

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

class DateTabKey(private val key: (GridDayDto) -> Any, private val items: List<GridDayDto>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

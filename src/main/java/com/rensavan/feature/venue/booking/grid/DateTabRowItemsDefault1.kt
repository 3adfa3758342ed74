package com.rensavan.feature.venue.booking.grid

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/** Default content type for the date items: always null. */
internal object DateTabRowItemsDefault1 : (GridDayDto) -> Nothing? {
    /**
     * Every date gets the same null type, whatever the day holds.
     */
    public override fun invoke(dto: GridDayDto): Nothing? = null
}

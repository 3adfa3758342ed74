package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

class OtherItemsContentType(
    private val contentType: (VenueOrderDto) -> Any?,
    private val items: List<VenueOrderDto>,
) : (Int) -> Any? {
    /**
     * Looks up the order by index; the returned type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

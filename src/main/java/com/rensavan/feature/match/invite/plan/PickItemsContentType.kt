package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.venue.api.dto.VenueDto

class PickItemsContentType(
    private val contentType: (VenueDto) -> Any?,
    private val items: List<VenueDto>,
) : (Int) -> Any? {
    /**
     * Looks up the item by index; the returned type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

class OtherItemsKey(
    private val key: (VenueOrderDto) -> Any,
    private val items: List<VenueOrderDto>,
) : (Int) -> Any {
    /**
     * The index must lie within items. It maps the position to its order's key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

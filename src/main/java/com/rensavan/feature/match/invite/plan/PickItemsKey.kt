package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.venue.api.dto.VenueDto

class PickItemsKey(
    private val key: (VenueDto) -> Any,
    private val items: List<VenueDto>,
) : (Int) -> Any {
    /**
     * The index must lie within items. The key comes from the item at that index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

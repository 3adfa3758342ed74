/*
 * A callback object that passes the stored venue's id to the detail-opening function each time it
 * is invoked.
 */
package com.rensavan.feature.venue.list

import com.rensavan.feature.venue.api.dto.VenueDto

class OpenVenueDetailAction(
    private val onOpenDetail: (String) -> Unit,
    private val venue: VenueDto,
) : (() -> Unit) {
    override fun invoke() {
        onOpenDetail(venue.id)
    }
}

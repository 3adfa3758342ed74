/*
 * Serves as a plain no-argument callback because it implements () -> Unit. Each invoke looks up
 * the order's venue, then picks a selection that merges the venue's fields with the order's times
 * and id.
 */
package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the ordered venue's details and picks it together with the order's booking window.
class VenueDetailLaunch(
    private val scope: CoroutineScope,
    private val venueRepo: VenueRepository,
    private val order: VenueOrderDto,
    private val onPick: (PlanVenueSel) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Each invoke starts a new coroutine, so repeated taps run repeated lookups and may call
        // onPick more than once.
        scope.launch {
            // onPick runs only inside onSuccess, so a failed lookup makes no pick.
            venueRepo.detail(order.venueId).onSuccess { v ->
                onPick(
                    PlanVenueSel(
                        id = v.id,
                        name = v.name,
                        address = v.address,
                        slotStartMs = order.startAtMillis,
                        slotEndMs = order.endAtMillis,
                        fromOrderId = order.id,
                        lat = v.lat,
                        lng = v.lng,
                    ),
                )
            }
        }
    }
}

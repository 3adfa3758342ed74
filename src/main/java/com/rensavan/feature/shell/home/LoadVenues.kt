package com.rensavan.feature.shell.home

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.shell.home.city.DiscoveryCenter
import com.rensavan.feature.venue.api.dto.VenueDto

/**
 * gen tags this load, and its result is applied only if gen still equals discoveryGen when the
 * query returns.
 */
internal suspend fun HomeViewModel.loadVenues(
    center: DiscoveryCenter,
    user: LatLng?,
    gen: Int,
    cityChanged: Boolean,
    guest: Boolean,
) {
    // Without a center point, venues are queried around a fixed default location.
    val anchor = center.point ?: LatLng(32.06, 118.78)
    val fetched = searchVenues(user) {
        if (guest) {
            fetchGuestVenues(anchor, it)
        } else {
            // Failures go through mapThrowable, and an SbErrorException that results is recorded
            // with its code and message. Any failure leaves an empty list.
            venueRemote.runCatching { listNearby(anchor.lat, anchor.lng, it) }
                .recoverCatching { err -> mapThrowable(err) }
                .onFailure { err ->
                    if (err is SbErrorException) {
                        DiagRecorder.err(err.error.code, err.error.message)
                    }
                }.getOrNull().orEmpty()
        }
    }
    // Drop the result if a newer discovery load has started.
    if (gen != discoveryGen) return
    // Unless the city changed, the previous state is kept over a blank result.
    _venues.value = if (cityChanged) fetched else _venues.value.preserveOnBlank(fetched)
}

package com.rensavan.feature.shell.home

import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.venue.api.dto.VenueDto

/** Loads nearby venues through the guest remote. */
internal suspend fun fetchGuestVenuesOutcome(remote: GuestRemote, point: LatLng, radius: Int): List<VenueDto> =
    remote.venues(point.lat, point.lng, radius)

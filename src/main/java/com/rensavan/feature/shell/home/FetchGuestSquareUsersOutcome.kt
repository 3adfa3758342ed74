package com.rensavan.feature.shell.home

import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.api.dto.GuestSquareUserListResponse
import com.rensavan.feature.route.map.LatLng

/** Loads the first page of nearby square users through the guest remote. */
internal suspend fun fetchGuestSquareUsersOutcome(
    remote: GuestRemote,
    user: LatLng?,
    radiusKm: String?,
): GuestSquareUserListResponse =
    remote.squareUsers(
        lat = user?.lat,
        lng = user?.lng,
        gender = null,
        sport = null,
        level = null,
        radiusKm = radiusKm,
        page = 1,
        pageSize = 10,
    )

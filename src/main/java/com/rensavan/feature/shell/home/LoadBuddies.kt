package com.rensavan.feature.shell.home

import com.rensavan.feature.shell.home.city.DiscoveryCenter
import com.rensavan.feature.square.data.model.SquareFilters

/**
 * gen tags this load, and its result is applied only if gen still equals discoveryGen when the
 * query returns.
 */
internal suspend fun HomeViewModel.loadBuddies(
    center: DiscoveryCenter,
    proxy: Boolean,
    gen: Int,
    cityChanged: Boolean,
    guest: Boolean,
) {
    val pt = center.point
    // A failed signed-in lookup yields an empty list.
    val fetched = searchBuddies(pt != null, proxy) {
        if (guest) fetchGuestSquareUsers(pt, it)
        else squareRepository.listUsers(
            lat = pt?.lat,
            lng = pt?.lng,
            filters = SquareFilters(radiusKm = it),
            page = 1,
            pageSize = 10,
        ).getOrNull()?.items.orEmpty()
    }
    // Drop the result if a newer discovery load has started.
    if (gen != discoveryGen) return
    // A city change replaces the list even with an empty result, so buddies from the previous city
    // are never kept.
    _buddies.value = if (cityChanged) fetched else _buddies.value.preserveOnBlank(fetched)
}

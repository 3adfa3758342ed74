package com.rensavan.feature.shell.home.city

import com.rensavan.feature.common.city.CityCatalog
import com.rensavan.feature.common.city.CityEntry
import com.rensavan.feature.route.map.LatLng

/**
 * Decides which city is currently displayed on Home.
 *
 * Priority:
 *  1. The user's explicit [manual] selection always wins.
 *  2. Otherwise the freshly [located] city (live GPS) wins.
 *  3. Otherwise the last-shown city is kept (see [lastShown]).
 *  4. Otherwise the [profileCity].
 *  5. Falls back to [CityCatalog.DEFAULT].
 */
internal fun displayCity(
    manual: CityEntry?,
    located: CityEntry?,
    lastShown: CityEntry?,
    profileCity: CityEntry? = null,
): CityEntry = manual ?: located ?: lastShown ?: profileCity ?: CityCatalog.DEFAULT

/**
 * Picks the discovery center for this refresh cycle.
 *
 * When the user has manually picked a city that differs from the GPS city we follow
 * the selected city; otherwise we use the raw GPS point (or null).
 */
internal fun discoveryCenter(
    gps: LatLng?,
    selected: CityEntry,
    located: CityEntry?,
    manual: Boolean,
): DiscoveryCenter {
    // If the user has NOT manually selected a city, follow GPS directly.
    if (!manual) return DiscoveryCenter(point = gps, hasLocation = gps != null)
    // User has manually selected: check if selected == located (user is AT the GPS city).
    val atGpsCity = located != null && located.name == selected.name
    // Cities are matched by name only. When the manual pick is the located city, the raw GPS point
    // is used as if following location, so a null gps gives a null point here rather than the
    // selected city's center.
    return if (atGpsCity) {
        // Selected city == GPS city → effectively real location.
        DiscoveryCenter(point = gps, hasLocation = gps != null)
    } else {
        // User has panned away → follow the selected city center (not real location).
        DiscoveryCenter(point = LatLng(selected.lat, selected.lng), hasLocation = false)
    }
}

package com.rensavan.feature.route.map

/**
 * Start and end coordinates of a track; either may be absent.
 */
data class TrackEndpoints(val start: LatLng?, val end: LatLng?)

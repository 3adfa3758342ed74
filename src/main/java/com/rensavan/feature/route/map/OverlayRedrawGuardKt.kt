/*
 * Finds track endpoints: none under two points, and no end when the path closes on its start.
 */
@file:JvmName("OverlayRedrawGuardKt")

package com.rensavan.feature.route.map

internal fun trackEndpoints(path: List<LatLng>): TrackEndpoints {
    if (path.size < 2) return TrackEndpoints(null, null)
    val start = path.first()
    val end = path.last().takeIf { it != start }
    return TrackEndpoints(start, end)
}

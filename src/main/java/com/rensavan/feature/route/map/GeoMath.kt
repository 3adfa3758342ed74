/*
 * Computes distances on a spherical Earth: haversineM measures one segment, and polylineDistanceM
 * sums it along a track.
 */
package com.rensavan.feature.route.map

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_M = 6_371_000.0

private fun Double.toRad(): Double = this * PI / 180.0

/** Haversine great-circle distance between two coordinates, in meters. */
fun haversineM(a: LatLng, b: LatLng): Double {
    val dLat = (b.lat - a.lat).toRad()
    val dLng = (b.lng - a.lng).toRad()
    val h =
        sin(dLat / 2) * sin(dLat / 2) +
            cos(a.lat.toRad()) * cos(b.lat.toRad()) * sin(dLng / 2) * sin(dLng / 2)
    // Result is the central angle times the radius.
    return 2 * EARTH_RADIUS_M * asin(sqrt(h))
}

/** Total path length of a polyline, in meters. */
fun polylineDistanceM(points: List<LatLng>): Double {
    // An empty or one-point track has no segments, so its length is 0.
    if (points.size < 2) return 0.0
    var total = 0.0
    // N points give N-1 consecutive segments; for 3 points it sums 0→1 and 1→2.
    for (i in 0 until points.lastIndex) total += haversineM(points[i], points[i + 1])
    return total
}

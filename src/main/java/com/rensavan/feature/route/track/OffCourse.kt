package com.rensavan.feature.route.track

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Pure, testable off-course geometry (no platform API). A fix's distance to the course is its
 * distance to the nearest segment of the course polyline; the decision itself is debounced in
 * [OffCourseDetector].
 */

/** Consecutive fixes needed (above OR below the threshold) to flip the off-course flag. */
const val OFF_COURSE_K = 3

/** Distance (metres) beyond which a fix counts as off-course. */
const val OFF_COURSE_THRESHOLD_M = 50.0

/**
 * The shortest distance (metres) from [point] to the polyline [path], as the nearest-SEGMENT
 * distance. A single-point path collapses to the haversine point distance. Empty → Double.MAX_VALUE.
 */
fun pointToPolylineDistanceM(
    point: LatLng,
    path: List<LatLng>,
): Double {
    // MAX_VALUE exceeds any threshold, so an empty course always counts as off-course in the
    // detector.
    if (path.isEmpty()) return Double.MAX_VALUE
    if (path.size == 1) return haversineM(point, path[0])
    var best = Double.MAX_VALUE
    for (i in 0 until path.size - 1) {
        val d = pointToSegmentM(point, path[i], path[i + 1])
        if (d < best) best = d
    }
    return best
}

/** Distance from [p] to the segment a–b: project onto the local planar frame, clamp t to [0,1]. */
private fun pointToSegmentM(
    p: LatLng,
    a: LatLng,
    b: LatLng,
): Double {
    // Local equirectangular frame centred on `a`: x scales east by cos(lat), y by a fixed
    // metres-per-degree of latitude.
    val mPerDegX = cos(a.lat * PI / 180.0) * 111_320.0
    // At 60° latitude mPerDegX is about 55,660, so 0.001° east is about 55.7 m while 0.001° north
    // is about 110.5 m.
    val mPerDegY = 110_540.0
    fun eastOffsetM(target: LatLng) = (target.lng - a.lng) * mPerDegX

    fun northOffsetM(target: LatLng) = (target.lat - a.lat) * mPerDegY
    val pEast = eastOffsetM(p)
    val pNorth = northOffsetM(p)
    val bEast = eastOffsetM(b)
    val bNorth = northOffsetM(b)
    // Vector a→b and the projected point parameter t.
    val sx = bEast
    val sy = bNorth
    val lenSq = sx * sx + sy * sy
    // Duplicate consecutive points give zero length; returning here avoids dividing by zero.
    if (lenSq == 0.0) return sqrt(pEast * pEast + pNorth * pNorth) // a == b → point distance to a
    // Clamping measures past either end to that endpoint. With the segment 100 m east and p 150 m
    // east, t = 1.5 becomes 1 and the distance is 50 m.
    val t = ((pEast * sx + pNorth * sy) / lenSq).coerceIn(0.0, 1.0)
    val dx = pEast - t * sx
    val dy = pNorth - t * sy
    return sqrt(dx * dx + dy * dy)
}

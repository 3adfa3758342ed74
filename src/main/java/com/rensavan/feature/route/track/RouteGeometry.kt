package com.rensavan.feature.route.track

import com.rensavan.feature.route.map.LatLng
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos

const val COMPLETION_THRESHOLD_M = 30.0

/**
 * Share of [route] vertices covered by the recorded track ([COMPLETION_THRESHOLD_M]
 * rule). Percentage rounded to the nearest integer; 0 while either side is empty.
 */
fun completionPercent(
    track: List<LatLng>,
    route: List<LatLng>,
    thresholdM: Double = COMPLETION_THRESHOLD_M,
): Int {
    if (track.isEmpty() || route.isEmpty()) return 0
    val covered = route.count { pointToPolylineDistanceM(it, track) <= thresholdM }
    // Integer round-half-up, for example 2 of 3 covered gives (200 + 1) / 3 = 67.
    return (covered * 100 + route.size / 2) / route.size
}

const val TURN_MIN_DEG = 30.0
const val TURN_APPROACH_M = 30.0

/**
 * Sharp turns (≥ [minTurnDeg]) at interior vertices of [path], each with its
 * left/right direction (local meter plane; cross > 0 means the heading rotated
 * counter-clockwise — that is, to the left).
 */
fun detectTurns(path: List<LatLng>, minTurnDeg: Double = TURN_MIN_DEG): List<TurnPoint> {
    if (path.size < 3) return emptyList()
    val out = mutableListOf<TurnPoint>()
    for (i in 1 until path.size - 1) {
        val a = path[i - 1]
        val b = path[i]
        val c = path[i + 1]
        // Meters per degree of longitude shrink with cos(latitude) at the middle vertex; latitude
        // uses a fixed scale.
        val mx = 111_320.0 * cos(b.lat * PI / 180)
        val my = 110_540.0
        val ux = (b.lng - a.lng) * mx
        val uy = (b.lat - a.lat) * my
        val vx = (c.lng - b.lng) * mx
        val vy = (c.lat - b.lat) * my
        val cross = ux * vy - uy * vx
        val dot = ux * vx + uy * vy
        // Heading change from 0 to 180°. A repeated vertex gives atan2(0, 0) = 0 and is never a
        // turn.
        val angle = atan2(abs(cross), dot) * 180 / PI
        if (angle >= minTurnDeg) {
            // A full reversal has cross 0, so it is reported as RIGHT.
            out += TurnPoint(i, b.lat, b.lng, if (cross > 0) TurnDir.LEFT else TurnDir.RIGHT, angle)
        }
    }
    return out
}

/**
 * Each segment of [segments] is simplified on its own (Douglas–Peucker, tolerance [epsilonM]
 * metres); the result holds the kept point indices of every segment, first and last included, in
 * order. While more than [maxPoints] points are kept in total, the tolerance is doubled.
 */
fun downsampleSegments(segments: List<List<LatLng>>, epsilonM: Double, maxPoints: Int): List<List<Int>> {
    var eps = epsilonM
    while (true) {
        val kept = segments.map { douglasPeucker(it, eps) }
        // The second bound ends the loop when the segment ends alone already exceed maxPoints.
        if (kept.sumOf { it.size } <= maxPoints || eps > 1e6) return kept
        eps *= 2
    }
}

private fun douglasPeucker(seg: List<LatLng>, eps: Double): List<Int> {
    if (seg.size <= 2) return seg.indices.toList()
    val keep = BooleanArray(seg.size)
    keep[0] = true
    keep[seg.lastIndex] = true
    val stack = ArrayDeque<Pair<Int, Int>>()
    stack.addLast(0 to seg.lastIndex)
    while (stack.isNotEmpty()) {
        val (a, b) = stack.removeLast()
        var far = -1
        var farD = eps
        for (i in a + 1 until b) {
            val d = pointToPolylineDistanceM(seg[i], listOf(seg[a], seg[b]))
            if (d > farD) { far = i; farD = d }
        }
        if (far >= 0) {
            keep[far] = true
            stack.addLast(a to far)
            stack.addLast(far to b)
        }
    }
    return seg.indices.filter { keep[it] }
}

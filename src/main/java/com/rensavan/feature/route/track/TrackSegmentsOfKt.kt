/*
 * Splits points into consecutive sublist views at start indices, falling back to one whole segment
 * when any break is invalid.
 */
@file:JvmName("TrackSegmentsOfKt")

package com.rensavan.feature.route.track

/**
 * 按断点索引把轨迹点切成若干段。
 *  - breaks = 各段起点索引；须全部落在 1 until size 且严格递增，否则整条作为单段。
 */
internal fun <T> segmentsOf(points: List<T>, breaks: List<Int>): List<List<T>> {
    if (points.isEmpty()) return emptyList()
    val bounded = breaks.all { it in 1 until points.size } && breaks.zipWithNext().all { (a, b) -> b > a }
    // Example: size 5, breaks [2, 4] gives cuts [0, 2, 4, 5] and segments [0,2), [2,4), [4,5).
    val cuts = listOf(0) + (if (bounded) breaks else emptyList()) + points.size
    return cuts.zipWithNext { from, to -> points.subList(from, to) }
}

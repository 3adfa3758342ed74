package com.rensavan.feature.route.replay

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** Resolve elapsed seconds: API field › distance×pace › started/ended diff. */
fun resolveElapsedSec(
    elapsedSec: Int?,
    distanceM: Int?,
    paceSecPerKm: Int?,
    startedAtMs: Long? = null,
    endedAtMs: Long? = null,
): Int? {
    // Zero or negative elapsed values fall through to the next source.
    elapsedSec?.takeIf { it > 0 }?.let { return it }
    val d = distanceM
    val pace = paceSecPerKm
    if (d != null && d > 0 && pace != null && pace > 0) {
        // Long product avoids Int overflow; e.g. 5000 m at 300 s/km gives 5000*300/1000 = 1500 s.
        return ((d.toLong() * pace) / 1000).toInt()
    }
    if (startedAtMs != null && endedAtMs != null && endedAtMs > startedAtMs) {
        // Integer division truncates partial seconds.
        return ((endedAtMs - startedAtMs) / 1000).toInt()
    }
    return null
}

/**
 * Assign wall-clock timestamps to replay segments.
 *
 * **Vertex path** ([s][lat,lng,t]): use recorded `t` seconds as an offset from [baseMs].
 *
 * **Shape hints** ([[lat,lng]]): spread vertices by cumulative Haversine distance
 * over [durationSec], not by point index alone.
 */
fun timedSegments(
    raw: List<List<List<Double>>>,
    baseMs: Long?,
    durationSec: Int?,
): List<List<TimedPoint>> {
    // Points without lat/lng and segments with fewer than two points are dropped, so every kept
    // segment is non-empty.
    val segs = raw.map { it.filter { p -> p.size >= 2 } }.filter { it.size >= 2 }
    if (segs.isEmpty()) return emptyList()
    // Recorded times are used only if every point carries t; one missing t switches all segments
    // to distance spreading.
    val hasVertexTimes = segs.all { seg ->
        seg.all { p -> p.size >= 3 }
    }
    if (hasVertexTimes) {
        val base = baseMs ?: 0L
        return segs.map { seg ->
            seg.map { p ->
                TimedPoint(
                    lat = p[0],
                    lng = p[1],
                    tMs = base + (p[2] * 1000.0).roundToLong(),
                )
            }
        }
    }
    // Distance accumulates across segment boundaries, so the jump between segments also consumes
    // time.
    val flat = segs.flatten()
    val cum = DoubleArray(flat.size)
    for (i in 1 until flat.size) {
        cum[i] = cum[i - 1] + haversineM(
            LatLng(flat[i - 1][0], flat[i - 1][1]),
            LatLng(flat[i][0], flat[i][1]),
        )
    }
    // At 360 s/km a 2500 m route gets 900 s. When all points coincide, total is 0 and progress is
    // spread by point index instead.
    val total = cum.last()
    // Fallback ~6 min/km when no duration is given.
    val duration = durationSec?.takeIf { it > 0 }
        ?: (total / 1000.0 * 360).roundToInt().coerceAtLeast(1)
    val base = baseMs ?: 0L
    // Index into flat; must advance once per point in the same order flatten used.
    var fi = 0
    return segs.map { seg ->
        seg.map { p ->
            val u = if (total > 0) cum[fi] / total else fi.toDouble() / (flat.size - 1)
            fi++
            TimedPoint(
                lat = p[0],
                lng = p[1],
                tMs = base + (u * duration * 1000).roundToLong(),
            )
        }
    }
}

/** Playback length derived from [maxDistanceM], clamped to 8–20 s. */
fun playbackDurationMs(maxDistanceM: Int): Long = (maxDistanceM.coerceAtLeast(0) + 8_000L)
    .coerceIn(8_000L, 20_000L)

/** Index of the last point with [TimedPoint.tMs] <= [realMs], or -1 if none. */
internal fun lastIndexAtOrBefore(seg: List<TimedPoint>, realMs: Long): Int {
    // Requires seg sorted by tMs ascending.
    var lo = 0
    var hi = seg.lastIndex
    var ans = -1
    while (lo <= hi) {
        // ushr keeps the midpoint correct even if lo + hi overflows.
        val mid = (lo + hi) ushr 1
        if (seg[mid].tMs <= realMs) {
            ans = mid
            lo = mid + 1
        } else {
            hi = mid - 1
        }
    }
    return ans
}

/**
 * Position at [realMs] within [seg]; null if outside segment (binary search, O(log n)).
 */
internal fun locateInSegment(seg: List<TimedPoint>, si: Int, realMs: Long): Located? {
    // The range check guarantees a match, so i is never -1 below.
    if (seg.isEmpty() || realMs < seg.first().tMs || realMs > seg.last().tMs) return null
    val i = lastIndexAtOrBefore(seg, realMs)
    // Reached when realMs equals the last timestamp.
    if (i >= seg.lastIndex) {
        return Located(si, seg.lastIndex, seg.last().lat, seg.last().lng)
    }
    val a = seg[i]
    val b = seg[i + 1]
    // Equal timestamps: avoid dividing by zero and stay on vertex a.
    val u = if (b.tMs == a.tMs) 0.0 else (realMs - a.tMs).toDouble() / (b.tMs - a.tMs)
    return Located(si, i, a.lat + u * (b.lat - a.lat), a.lng + u * (b.lng - a.lng))
}

/**
 * Avatar at [realMs]; null when outside all segments.
 * @param clampToEnds Hold start/end vertex before/after the captured span.
 */
fun avatarAt(
    segments: List<List<TimedPoint>>,
    realMs: Long,
    clampToEnds: Boolean,
): Located? {
    if (segments.isEmpty()) return null
    // Safe because timedSegments never emits empty segments.
    val firstPt = segments.first().first()
    val lastPt = segments.last().last()
    if (realMs < firstPt.tMs) {
        return if (clampToEnds) Located(0, 0, firstPt.lat, firstPt.lng) else null
    }
    if (realMs > lastPt.tMs) {
        return if (clampToEnds) {
            Located(segments.lastIndex, segments.last().lastIndex, lastPt.lat, lastPt.lng)
        } else {
            null
        }
    }
    // A time in a gap between segments returns null even with clampToEnds; a shared boundary time
    // resolves to the earlier segment.
    for ((si, seg) in segments.withIndex()) {
        locateInSegment(seg, si, realMs)?.let { return it }
    }
    return null
}

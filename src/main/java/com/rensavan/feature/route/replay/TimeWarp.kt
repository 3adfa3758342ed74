/*
 * Builds a piecewise-linear map from real timestamps to replay time, and inverts it with a binary
 * search. build finds moving segments within each track and merges the overlapping ones. The gaps
 * between the first and last timestamps count as idle, and each idle gap longer than a minute
 * shrinks to one second. All other time keeps its real length. The breakpoints are stored as two
 * parallel arrays, and toReal interpolates between them.
 */
package com.rensavan.feature.route.replay

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM

/**
 * 真实时间轴 → 回放时间轴的非线性映射。
 *
 * 判定运动：相邻两点 dt > 0 且 distanceM/dt ≥ [MOVING_MPS]。
 * 运动区间沿真实时间走；长于 [IDLE_THRESHOLD_MS] 的静止区间压缩为 [IDLE_COMPRESSED_MS]。
 */
internal class TimeWarp private constructor(
    private val real: LongArray,
    private val warped: LongArray,
) {
    /**
     * Zero when there are no points or all share one timestamp.
     */
    val totalWarpedMs: Long get() = warped.last()

    fun toReal(warpedMs: Long): Long {
        if (warpedMs <= 0L) return real.first()
        if (warpedMs >= warped.last()) return real.last()
        var lo = 0
        var hi = warped.size - 1
        // Keeps warped[lo] <= warpedMs < warped[hi] until lo and hi are adjacent.
        while (lo < hi - 1) {
            val mid = (lo + hi) ushr 1
            if (warped[mid] <= warpedMs) lo = mid else hi = mid
        }
        val dw = warped[hi] - warped[lo]
        if (dw == 0L) return real[hi]
        // Example: real [0, 130000] against warped [0, 1000] at warpedMs 500 gives 0 +
        // 130000*500/1000 = 65000.
        return real[lo] + (real[hi] - real[lo]) * (warpedMs - warped[lo]) / dw
    }

    companion object {
        /** 运动判定速度阈值（米/秒）。 */
        const val MOVING_MPS = 0.3
        const val IDLE_THRESHOLD_MS = 60_000L
        const val IDLE_COMPRESSED_MS = 1_000L

        /** 由一场多段点集建立映射。 */
        fun build(tracks: List<List<List<TimedPoint>>>): TimeWarp {
            val points = tracks.flatten()
            val all = points.flatten()
            if (all.isEmpty()) return TimeWarp(longArrayOf(0L, 0L), longArrayOf(0L, 0L))

            val start = all.minOf { it.tMs }
            val end = all.maxOf { it.tMs }

            val motion = ArrayList<LongArray>()
            for (track in points) {
                for (i in 1 until track.size) {
                    val a = track[i - 1]
                    val b = track[i]
                    val dtMs = b.tMs - a.tMs
                    if (dtMs <= 0) continue
                    // Speed in m/s, e.g. 6 m over 10000 ms is 0.6 m/s and counts as moving.
                    val speed = haversineM(LatLng(a.lat, a.lng), LatLng(b.lat, b.lng)) / (dtMs / 1000.0)
                    if (speed >= MOVING_MPS) motion.add(longArrayOf(a.tMs, b.tMs))
                }
            }
            motion.sortBy { it[0] }
            val merged = ArrayList<LongArray>()
            for (iv in motion) {
                val last = merged.lastOrNull()
                // Touching or overlapping intervals extend the previous one, leaving merged
                // disjoint and sorted.
                if (last != null && iv[0] <= last[1]) {
                    last[1] = maxOf(last[1], iv[1])
                } else {
                    merged.add(longArrayOf(iv[0], iv[1]))
                }
            }
            // 静止区间 = 运动区间的补集
            val idle = ArrayList<LongArray>()
            var cursor = start
            for (iv in merged) {
                if (iv[0] > cursor) idle.add(longArrayOf(cursor, iv[0]))
                cursor = maxOf(cursor, iv[1])
            }
            if (cursor < end) idle.add(longArrayOf(cursor, end))

            val tMap = ArrayList<Long>().apply { add(start) }
            val wMap = ArrayList<Long>().apply { add(0L) }
            for (iv in idle) {
                // Example: with tMap [0] and an idle gap of 10000..130000, this adds (10000,
                // 10000) and then (130000, 11000). Two real minutes thus play in one second, while
                // shorter gaps keep real speed.
                if (iv[1] - iv[0] > IDLE_THRESHOLD_MS) {
                    if (iv[0] > tMap.last()) {
                        wMap.add(wMap.last() + (iv[0] - tMap.last()))
                        tMap.add(iv[0])
                    }
                    tMap.add(iv[1])
                    wMap.add(wMap.last() + IDLE_COMPRESSED_MS)
                }
            }
            // The tail after the last compressed gap plays at real speed.
            if (end > tMap.last()) {
                wMap.add(wMap.last() + (end - tMap.last()))
                tMap.add(end)
            }
            // Reached only when start equals end, and it adds a second breakpoint so toReal has
            // two entries.
            if (tMap.size == 1) {
                tMap.add(end)
                wMap.add(0L)
            }
            return TimeWarp(tMap.toLongArray(), wMap.toLongArray())
        }
    }
}

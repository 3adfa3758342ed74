package com.rensavan.feature.route.track.stats

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import com.rensavan.feature.route.track.maxSpeedMpsFor
import kotlin.math.roundToInt

/**
 * Derives the workout-detail stats from the points a recording captured. Pure and
 * unit-testable: no Android, no Play Services.
 *
 * Order of output points follows the input (time-ascending); a pause is a segment break, and no
 * distance, time, speed window or altitude average spans it.
 */
object WorkoutStatsCalculator {
    /** Minimum time span of a max-speed window, in seconds. */
    const val MAX_SPEED_WINDOW_SEC = 10.0

    /** Altitude moving-average half-window, in samples — kills single-sample GPS spikes. */
    const val ALT_HALF_WINDOW = 7

    /** Dead-band for the climb sum, so altitude jitter doesn't add up to a phantom climb. */
    const val CLIMB_THRESHOLD_M = 3.0

    /** If fewer than this fraction of all points carry an altitude, skip the track. */
    const val MIN_ALT_RATIO = 0.5

    /** At least this many altimetric points overall, else there's no usable elevation. */
    const val MIN_ALT_POINTS = 20

    /** The stored profile is downsampled to at most this many points. */
    const val MAX_PROFILE_POINTS = 100

    fun compute(
        segments: List<List<StatPoint>>,
        sportType: String?,
        startedAtMs: Long,
        endedAtMs: Long,
        elapsedSec: Int,
    ): WorkoutStats {
        // Computed once and shared with fastestSplitSec.
        val splits = splits(segments)
        return WorkoutStats(
            splits = splits,
            fastestSplitSec = fastestSplitSec(splits),
            maxSpeedMps = maxSpeedMps(segments, maxSpeedMpsFor(sportType)),
            pauseSec = pauseSec(startedAtMs, endedAtMs, elapsedSec),
            elevation = elevation(segments),
        )
    }

    /**
     * Per-kilometre splits over all segments, with linearly interpolated time; the gap between
     * segments adds neither distance nor time. The trailing remainder is emitted only when it is
     * at least 1 m. [scale] multiplies every raw segment distance so a treadmill run's metres
     * match its displayed distance (1.0 on real GPS).
     */
    fun splits(
        segments: List<List<StatPoint>>,
        scale: Double = 1.0,
    ): List<WorkoutSplit> {
        // Every point must carry a timestamp, or elapsed time has no meaning.
        if (segments.any { seg -> seg.any { it.tSec == null } }) return emptyList()
        val out = mutableListOf<WorkoutSplit>()
        var cumDist = 0.0
        var nextMark = 1000.0
        var cumTime = 0.0
        var markAt = 0.0
        for (segment in segments) {
            for (i in 1 until segment.size) {
                val prev = segment[i - 1]
                val cur = segment[i]
                val d = dist(prev, cur) * scale
                // Out-of-order timestamps count as zero time rather than subtracting from the
                // total.
                val dt = (cur.tSec!! - prev.tSec!!).coerceAtLeast(0.0)
                // A loop rather than an if, so one long step can cross several marks. The d > 0
                // guard keeps a zero-length step from dividing by zero.
                while (d > 0.0 && cumDist + d >= nextMark) {
                    // Linear interpolation inside the step. With cumDist 950, d 100, dt 20 and
                    // cumTime 300, the mark falls at 300 + 50 / 100 * 20 = 310 s.
                    val tAtMark = cumTime + (nextMark - cumDist) / d * dt
                    out += WorkoutSplit(1000, (tAtMark - markAt).roundToInt())
                    markAt = tAtMark
                    nextMark += 1000.0
                }
                cumDist += d
                cumTime += dt
            }
        }
        // Metres past the last completed mark. With cumDist 2450 and nextMark 3000, the tail is
        // 450.
        val tail = (cumDist - (nextMark - 1000.0)).roundToInt()
        // A remainder under 1 m is not a split.
        if (tail >= 1) out += WorkoutSplit(tail, (cumTime - markAt).roundToInt())
        return out
    }

    /** Fastest full kilometre — null when activity is shorter than 1 km (no complete split). */
    fun fastestSplitSec(splits: List<WorkoutSplit>): Int? = splits.filter { it.distanceM == 1000 }.minOfOrNull { it.sec }

    /**
     * Max point speed from sliding windows of ≥ [MAX_SPEED_WINDOW_SEC], capped at [capMps] (the
     * sport's physiological ceiling — GPS spike defense). Null when time axis, points, or any
     * in-cap speed are unavailable.
     */
    fun maxSpeedMps(
        segments: List<List<StatPoint>>,
        capMps: Double,
    ): Double? {
        // Same integrity rule as splits: no complete time axis, no speed.
        if (segments.any { seg -> seg.any { it.tSec == null } }) return null
        var best: Double? = null
        for (segment in segments) {
            // prefix[i] = metres from the segment start to point i
            val prefix = DoubleArray(segment.size)
            for (i in 1 until segment.size) prefix[i] = prefix[i - 1] + dist(segment[i - 1], segment[i])
            var j = 0
            for (i in segment.indices) {
                // Timestamps ascend within a segment, so j never has to move back; each segment is
                // scanned in linear time.
                if (j <= i) j = i + 1
                // Advance to the first point at least MAX_SPEED_WINDOW_SEC after point i.
                while (j < segment.size && segment[j].tSec!! - segment[i].tSec!! < MAX_SPEED_WINDOW_SEC) j++
                if (j >= segment.size) break
                // A real window only: an av-speed over a too-short span is a GPS hiccup, not pace.
                val metersInCap = prefix[j] - prefix[i]
                val dt = segment[j].tSec!! - segment[i].tSec!!
                // dt is at least MAX_SPEED_WINDOW_SEC here, so it is never zero. For example, 45 m
                // over 10 s gives 4.5 m/s.
                val v = metersInCap / dt
                // A window over the cap is dropped, not clamped, so a spike cannot set the maximum
                // to exactly the cap.
                if (v <= capMps && (best == null || v > best)) best = v
            }
        }
        // Round to 2 decimals.
        return best?.let { (it * 100).roundToInt() / 100.0 }
    }

    /**
     * Centered moving average of the finite altitudes in each window; a window without any
     * yields null.
     */
    fun smoothAltitudes(
        segment: List<StatPoint>,
        halfWindow: Int = ALT_HALF_WINDOW,
    ): List<Double?> =
        segment.indices.map { i ->
            val from = maxOf(0, i - halfWindow)
            val to = minOf(segment.lastIndex, i + halfWindow)
            val vals = (from..to).mapNotNull { segment[it].altM?.takeIf { a -> a.isFinite() } }
            if (vals.isEmpty()) null else vals.sum() / vals.size
        }

    fun elevation(segments: List<List<StatPoint>>): WorkoutElevation? {
        val all = segments.flatten()
        val altimetric = all.count { it.altM?.isFinite() == true }
        if (altimetric < MIN_ALT_POINTS) return null
        // For example, 30 altimetric points out of 80 is under 40, so there is no elevation.
        if (altimetric < all.size * MIN_ALT_RATIO) return null

        var climb = 0.0
        var min = Double.POSITIVE_INFINITY
        var max = Double.NEGATIVE_INFINITY
        var cumDist = 0.0
        val profile = mutableListOf<ElevationSample>()
        for (segment in segments) {
            val smooth = smoothAltitudes(segment)
            // Inflection walk: track the current run's low from its first point and climb as
            // peak - low, so per-sample dithering never accumulates into a phantom climb.
            var low = Double.NaN
            var peak = Double.NaN
            for (i in segment.indices) {
                // Distance is added even for points without a smoothed altitude, so the profile's
                // x-axis stays true distance. No distance is added across segments.
                if (i > 0) cumDist += dist(segment[i - 1], segment[i])
                val a = smooth[i] ?: continue
                profile += ElevationSample(cumDist, a)
                if (a > max) max = a
                if (a < min) min = a
                if (low.isNaN()) {
                    low = a
                    peak = a
                    continue
                }
                if (a > peak) {
                    peak = a
                } else if (peak - a >= CLIMB_THRESHOLD_M) {
                    // Descent: bank the completed climb only if it clears the band too, then
                    // restart below.
                    val climbDelta = peak - low
                    if (climbDelta >= CLIMB_THRESHOLD_M) climb += climbDelta
                    low = a
                    peak = a
                } else if (a < low) {
                    low = a
                    peak = a
                }
            }
            // Bank the climb still open at the segment end. low is reset for each segment, so no
            // climb spans a pause.
            if (!low.isNaN()) {
                val climbDelta = peak - low
                if (climbDelta >= CLIMB_THRESHOLD_M) climb += climbDelta
            }
        }
        if (profile.isEmpty()) return null
        return WorkoutElevation(
            gainM = climb.roundToInt(),
            maxM = max.roundToInt(),
            minM = min.roundToInt(),
            profile = profile.sample(MAX_PROFILE_POINTS),
        )
    }

    /**
     * Pause total: wall-clock `end - start` minus the timer's elapsed seconds, never negative.
     * Null when the end lies before the start.
     */
    fun pauseSec(
        startedAtMs: Long,
        endedAtMs: Long,
        elapsedSec: Int,
    ): Int? {
        // A backwards clock (manual change, GPS-time jump) must not plant a negative in
        // storage.
        if (endedAtMs < startedAtMs) return null
        // Integer division drops the milliseconds. For example, 3 725 400 ms gives 3725 s, minus
        // 3600 elapsed, which is 125.
        return ((endedAtMs - startedAtMs) / 1000 - elapsedSec).coerceAtLeast(0L).toInt()
    }

    /** Uniform ~max-point downsample, first/last kept, order preserved. */
    private fun <T> List<T>.sample(max: Int): List<T> =
        if (size <= max) {
            this
        } else {
            (0 until max).map { this[(it.toLong() * (size - 1) / (max - 1)).toInt()] }
        }

    private fun dist(
        a: StatPoint,
        b: StatPoint,
    ): Double = haversineM(LatLng(a.lat, a.lng), LatLng(b.lat, b.lng))
}

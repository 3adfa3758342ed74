package com.rensavan.feature.route.track

/**
 * Pure, testable off-course state machine.
 *
 * Decoupled from geometry: the caller supplies the point→course DISTANCE in metres for each fix.
 *
 * Hysteresis: the flag turns on after [k] consecutive exceeding fixes and only clears after [k]
 * consecutive in-range fixes, so a single noisy GPS sample never flips it. A distance equal to the
 * threshold counts as IN range.
 */
class OffCourseDetector(
    val thresholdM: Double = OFF_COURSE_THRESHOLD_M,
    val k: Int = OFF_COURSE_K,
) {
    private var off: Boolean = false
    private var overCount: Int = 0
    private var underCount: Int = 0

    /** Feed one fix's distance to the course; returns the off-course flag after this fix. */
    fun onDistance(distanceM: Double): Boolean {
        // Any in-range fix resets the over streak. With k = 3, fixes of 60, 60, 40, 60 m never set
        // the flag.
        if (distanceM > thresholdM) {
            overCount++
            underCount = 0
            // With k of 1 or less, one exceeding fix sets the flag.
            if (!off && overCount >= k) off = true
        } else {
            underCount++
            overCount = 0
            if (off && underCount >= k) off = false
        }
        return off
    }

    /** Clear the flag and both counters. */
    fun reset() {
        off = false
        overCount = 0
        underCount = 0
    }
}

package com.rensavan.feature.route.track

import com.rensavan.feature.safety.location.wgs84ToGcj02

/** Fixes older than this are rejected. */
const val MAX_FIX_AGE_MS = 10_000L

/** Altitude is only kept when the vertical accuracy is positive and at most this many metres. */
const val MAX_VERTICAL_ACCURACY_M = 30.0

/**
 * Pure builder from a raw WGS-84 location to the shared [TrackPoint], shifted to GCJ-02 here.
 * A fix needs finite coordinates in range, a finite non-negative horizontal accuracy and an age
 * of at most [MAX_FIX_AGE_MS]; otherwise null. A non-finite altitude or an unusable vertical
 * accuracy only leaves the altitude null, the point itself is kept.
 */
fun trackPointFromWgs84(
    lat: Double,
    lng: Double,
    horizontalAccuracyM: Double,
    nowMs: Long,
    fixAgeMs: Long = 0,
    altitudeM: Double? = null,
    verticalAccuracyM: Double? = null,
): TrackPoint? {
    // The finite check must come first: NaN fails every comparison, so the range check below alone
    // would let a NaN coordinate through.
    if (!lat.isFinite() || !lng.isFinite() || !horizontalAccuracyM.isFinite() || horizontalAccuracyM < 0) return null
    if (lat < -90.0 || lat > 90.0 || lng < -180.0 || lng > 180.0) return null
    // A negative age passes here; it is clamped to zero below, so the timestamp never lies after
    // nowMs.
    if (fixAgeMs > MAX_FIX_AGE_MS) return null
    val gcj = wgs84ToGcj02(lat, lng)
    return TrackPoint(
        lat = gcj.lat,
        lng = gcj.lng,
        tsMs = nowMs - fixAgeMs.coerceAtLeast(0),
        accuracyM = horizontalAccuracyM.toFloat(),
        altitudeM =
            altitudeM
                ?.takeIf {
                    // Exactly 30 m still keeps the altitude; a missing, zero or negative vertical
                    // accuracy drops it.
                    it.isFinite() &&
                        verticalAccuracyM != null &&
                        verticalAccuracyM > 0 &&
                        verticalAccuracyM <= MAX_VERTICAL_ACCURACY_M
                },
    )
}

/**
 * What the tracker must do given the permission state.
 *
 * @param authorized the location permission is granted.
 * @param fullAccuracy precise location is on.
 */
fun trackerAuthAction(
    authorized: Boolean,
    fullAccuracy: Boolean,
): TrackerAuthAction =
    when {
        // Order matters: a missing permission stops tracking even when precise location is on.
        !authorized -> TrackerAuthAction.STOP
        !fullAccuracy -> TrackerAuthAction.REQUEST_FULL_ACCURACY
        else -> TrackerAuthAction.PROCEED
    }

/**
 * Whether the Info.plist value (expected to be a list) contains [mode]. Anything that is not a
 * list counts as the mode not being declared.
 */
@Suppress("UNCHECKED_CAST")
fun hasBackgroundMode(infoPlistValue: Any?, mode: String): Boolean {
    // Null or a non-list value gives false.
    val modes = infoPlistValue as? List<String> ?: return false
    return modes.contains(mode)
}

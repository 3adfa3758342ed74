package com.rensavan.feature.route.track

/**
 * A workout restored from an interrupted session; [sportType] may be null.
 */
data class RecoveredWorkout(
    val finished: Boolean,
    val sportType: String?,
    val distanceM: Int,
    val elapsedSec: Int,
    val canContinue: Boolean,
    val startedAtMs: Long = 0,
)

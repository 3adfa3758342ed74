/*
 * Holds one snapshot of track-recording state: the phase, recorded points and totals, plus
 * guidance against a reference path and live readings such as pace, speed, altitude, climb and GPS
 * level.
 */
package com.rensavan.feature.route.track

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.track.stats.GpsLevel

/**
 * Every field has a default, so RecordUiState() is the idle starting state: no points, zero
 * totals, null optional readings and GPS still searching.
 */
data class RecordUiState(
    val phase: RecordPhase = RecordPhase.IDLE,
    val points: List<TrackPoint> = emptyList(),
    val distanceM: Int = 0,
    val elapsedSec: Int = 0,
    val paceSecPerKm: Int = 0,
    val featureOff: Boolean = false,
    // --- Guide & stats ---
    val referencePath: List<LatLng> = emptyList(),
    val offCourse: Boolean = false,
    val completionPercent: Int? = null,
    val breaks: List<Int> = emptyList(),
    /** Current pace, null when it cannot be computed yet. */
    val currentPaceSecPerKm: Int? = null,
    val currentSpeedMps: Double? = null,
    val altitudeM: Int? = null,
    val climbM: Int? = null,
    val gps: GpsLevel = GpsLevel.SEARCHING,
)

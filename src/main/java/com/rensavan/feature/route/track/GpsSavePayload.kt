package com.rensavan.feature.route.track

import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.track.stats.WorkoutStats

/**
 * One finished GPS recording.
 *
 * [path] is the recorded trail as a list of coordinate pairs; [distanceM] and [paceSecPerKm] are
 * derived from it. [sourceRouteId] (null when the recording is not tied to an existing route) and
 * [bindTarget] (null ⇒ nothing to link) are optional. [breaks] and [stats] default to empty / null.
 */
data class GpsSavePayload(
    val path: List<List<Double>>,
    val distanceM: Int,
    val paceSecPerKm: Int,
    val startedAtMs: Long,
    val endedAtMs: Long,
    val sportType: String?,
    val elapsedSec: Int,
    val sourceRouteId: String? = null,
    val bindTarget: BindTarget? = null,
    val breaks: List<Int> = emptyList(),
    val stats: WorkoutStats? = null,
)

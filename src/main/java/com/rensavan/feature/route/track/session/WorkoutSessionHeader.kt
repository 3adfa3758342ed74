/*
 * Serializable header for a workout session, holding phase and timing values plus optional binding
 * fields that bindTarget combines into a BindTarget.
 */
package com.rensavan.feature.route.track.session

import com.rensavan.feature.route.bind.BindTarget
import kotlinx.serialization.Serializable

@Serializable
data class WorkoutSessionHeader(
    val version: Int = 2,
    val uid: String? = null,
    val phase: String,
    val startedAtMs: Long,
    val totalPausedMs: Long = 0L,
    val pausedAtMs: Long = 0L,
    val endedAtMs: Long = 0L,
    val elapsedSec: Int = 0,
    val sportType: String? = null,
    val bindKind: String? = null,
    val bindRefId: String? = null,
    val bindTitle: String? = null,
    val sourceRouteId: String? = null,
    val aliveAtMs: Long,
    val breaks: List<Int> = emptyList(),
) {
    /**
     * Returns null when bindKind or bindRefId is null; a null bindTitle becomes an empty string,
     * so a binding without a title still yields a target.
     */
    fun bindTarget(): BindTarget? {
        val kind = bindKind ?: return null
        val refId = bindRefId ?: return null
        return BindTarget(kind, refId, bindTitle.orEmpty())
    }
}

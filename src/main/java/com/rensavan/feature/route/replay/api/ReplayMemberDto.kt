package com.rensavan.feature.route.replay.api

import kotlinx.serialization.Serializable

/**
 * One replay participant's wire record: userId, recordId, and the identity
 * fields used for labeling / legend / avatar, plus the track segments and
 * run stats.
 */
@Serializable
data class ReplayMemberDto(
    val userId: String,
    val recordId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val isViewer: Boolean = false,
    val isOwner: Boolean = false,
    val hasTrack: Boolean = false,
    val segments: List<List<List<Double>>> = emptyList(),
    val startedAtMs: Long? = null,
    val endedAtMs: Long? = null,
    val distanceM: Int? = null,
    val elapsedSec: Int? = null,
    val paceSecPerKm: Int? = null,
)

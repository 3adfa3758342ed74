package com.rensavan.feature.route.replay

/**
 * One member of a replay. The track points are already pre-segmented at the [TimedPoint] level.
 */
data class ReplayMember(
    val userId: String,
    val recordId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val gender: String?,
    val isViewer: Boolean,
    val isOwner: Boolean,
    val hasTrack: Boolean,
    /** Pre-segmented track: each inner list is a contiguous run. */
    val segments: List<List<TimedPoint>>,
    val distanceM: Int?,
    val elapsedSec: Int?,
    val paceSecPerKm: Int?,
    /** Display colour index; 0 marks the viewer (or the owner when there is no viewer). */
    val colorIndex: Int,
)

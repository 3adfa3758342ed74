package com.rensavan.feature.profile.records.api.dto

import com.rensavan.feature.route.stats.api.TrackStatsDto
import kotlinx.serialization.Serializable

/**
 * Request body for creating a post.
 *
 * Every field is optional. `imageUrls` defaults to an empty list, and
 * all other fields default to `null`.
 */
@Serializable
data class CreatePostRequest(
    val sportType: String? = null,
    val text: String? = null,
    val imageUrls: List<String> = emptyList(),
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val durationMinutes: Int? = null,
    val visibility: String? = null,
    val category: String? = null,

    val inSquare: Boolean? = null,
    /**
     * Optional GPS track attachment, sent as an encoded JSON string,
     * together with its precomputed distance, pace and time range.
     */
    val trackJson: String? = null,
    val distanceM: Int? = null,
    val paceSecPerKm: Int? = null,
    val startedAtMs: Long? = null,
    val endedAtMs: Long? = null,
    /** Optional id of the route record that this post refers to. */
    val sourceRouteId: String? = null,
    /** 純移動時間（秒） */
    val elapsedSec: Int? = null,
    /** 軌跡暫停斷點 */
    val trackBreaks: List<Int>? = null,
    /** Stats derived from the recorded track. */
    val trackStats: TrackStatsDto? = null,
)

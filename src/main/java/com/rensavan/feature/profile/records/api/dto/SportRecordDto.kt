/*
 * Describes one profile sport record as a serializable object that carries its text, images,
 * location, timing, review and visibility state, and optional track data and stats.
 */
package com.rensavan.feature.profile.records.api.dto

import com.rensavan.feature.route.stats.api.TrackStatsDto
import kotlinx.serialization.Serializable

/**
 * Only id, type, sessionDate and reviewStatus must appear in the decoded input; every other field
 * falls back to its default (null, empty list, false, "PUBLIC" or "NONE") when missing.
 */
@Serializable
data class SportRecordDto(
    val id: String,
    val type: String,
    val sportType: String? = null,
    val partner: RecordPartnerDto? = null,
    val text: String? = null,
    val imageUrls: List<String> = emptyList(),
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val durationMinutes: Int? = null,
    val sessionDate: Long,
    val reviewStatus: String,
    val visibility: String = "PUBLIC",
    val pinned: Boolean = false,
    val category: String = "NONE",
    val inSquare: Boolean = false,
    val trackJson: String? = null,
    val distanceM: Int? = null,
    val paceSecPerKm: Int? = null,
    val sourceRouteId: String? = null,
    val elapsedSec: Int? = null,
    val trackBreaks: List<Int> = emptyList(),
    val trackStats: TrackStatsDto? = null,
)

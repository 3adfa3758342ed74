/*
 * Holds one sport record as an immutable value with required identity, type, date and review
 * fields, and optional partner, text, location, duration and track data.
 */
package com.rensavan.feature.profile.records.data.model

import com.rensavan.feature.route.track.stats.WorkoutStats

/**
 * Only fields from visibility onward have defaults, so callers may omit them; earlier nullable
 * fields must still be passed, even as null.
 */
data class SportRecord(
    val id: String,
    val type: RecordType,
    val sportType: String?,
    val partner: RecordPartner?,
    val text: String?,
    val imageUrls: List<String>,
    val locationText: String?,
    val locationLat: Double?,
    val locationLng: Double?,
    val durationMinutes: Int?,
    val sessionDate: Long,
    val reviewStatus: String,
    /** 可见性 */
    val visibility: RecordVisibility = RecordVisibility.PUBLIC,
    /** 是否置顶 */
    val pinned: Boolean = false,
    /** 社交分类 */
    val category: RecordCategory = RecordCategory.NONE,
    /** 是否发到广场 */
    val inSquare: Boolean = false,
    /** 轨迹 JSON */
    val trackJson: String? = null,
    val distanceM: Int? = null,
    val paceSecPerKm: Int? = null,
    val sourceRouteId: String? = null,
    val elapsedSec: Int? = null,
    val trackBreaks: List<Int> = emptyList(),
    val trackStats: WorkoutStats? = null,
)

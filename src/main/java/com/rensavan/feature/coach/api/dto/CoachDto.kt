/*
 * Holds one coach record for kotlinx.serialization; when decoded input omits any of the last six
 * fields, they take their declared defaults.
 */
package com.rensavan.feature.coach.api.dto

import kotlinx.serialization.Serializable

/**
 * Under default settings, nullable fields without defaults must still appear in decoded input.
 */
@Serializable
data class CoachDto(
    val id: String,
    val uid: String,
    val status: String,
    val sportTypes: List<String>,
    val bio: String?,
    val certImageUrls: List<String>,
    val priceFen: Int?,
    val serviceLat: Double?,
    val serviceLng: Double?,
    val serviceAreaText: String?,
    val reviewNote: String?,
    val isSelf: Boolean = false,
    val avgRating: Double = 0.0,
    val reviewCount: Int = 0,
    val tier: String = "NORMAL",
    val nickname: String? = null,
    val avatarUrl: String? = null,
)

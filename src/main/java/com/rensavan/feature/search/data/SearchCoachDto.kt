/*
 * Holds one coach record decoded with kotlinx.serialization; decoding fails when coachId or userId
 * is missing.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take their defaults: null, zero reviews, tier "NONE".
 */
@Serializable
data class SearchCoachDto(
    val coachId: String,
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val sportLabel: String? = null,
    val avgRating: Double? = null,
    val reviewCount: Int = 0,
    val tier: String = "NONE",
)

/*
 * Serializable leader record with a required uid; every other field falls back to its default when
 * absent from input.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityLeaderDto(
    val uid: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val tier: String = "NONE",
    val ledCount: Int = 0,
    val avgRating: Double = 0.0
)

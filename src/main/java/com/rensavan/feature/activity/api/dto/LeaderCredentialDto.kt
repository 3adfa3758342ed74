/*
 * Serializable record of a leader's tier, application status, led count and average rating.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LeaderCredentialDto(
    val tier: String,
    val applicationStatus: String,
    val ledCount: Int,
    val avgRating: Double,
)

/*
 * Serializable payload holding a coach's reviews with their average rating and count.
 */
package com.rensavan.feature.coach.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoachReviewListResponse(
    val reviews: List<CoachReviewDto>,
    val avgRating: Double,
    val reviewCount: Int
)

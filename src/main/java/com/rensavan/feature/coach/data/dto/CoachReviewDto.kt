package com.rensavan.feature.coach.data.dto

import kotlinx.serialization.Serializable

/** 教练评价。 */
@Serializable
data class CoachReviewDto(
    val id: String,
    val orderId: String,
    val reviewerUid: String,
    val reviewerNickname: String? = null,
    val rating: Int,
    val comment: String? = null,
    val createdAt: Long,
)

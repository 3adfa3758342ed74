/*
 * Serializable review record: reviewer uid, integer rating, optional comment that defaults to
 * null, and a Long creation time.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityReviewDto(
    val reviewerUid: String,
    val rating: Int,
    val comment: String? = null,
    val createdAt: Long,
)

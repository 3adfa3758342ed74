package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

// ─── Activity Reviews DTOs ────────────────────────────────

@Serializable
data class ActivityReviewListResponse(val reviews: List<ActivityReviewDto>)

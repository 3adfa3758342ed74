package com.rensavan.feature.coach.detail

import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.data.dto.CoachReviewDto

/**
 * 教练详情页 UI state。
 */
data class CoachDetailUiState(
    val loading: Boolean = true,
    val coach: CoachDto? = null,
    val error: String? = null,
    val reviewsLoading: Boolean = false,
    val reviews: List<CoachReviewDto> = emptyList()
)

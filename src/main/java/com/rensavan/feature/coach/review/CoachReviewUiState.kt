/*
 * Immutable review-form state, where a rating of zero means no score has been chosen yet.
 */
package com.rensavan.feature.coach.review

data class CoachReviewUiState(
    val rating: Int = 0,
    val comment: String = "",
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val error: String? = null
)

/*
 * Immutable form state for rating an activity, updated by copying.
 */
package com.rensavan.feature.activity.review

data class ActivityReviewUiState(
    val rating: Int = 0,
    val comment: String = "",
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val error: String? = null,
)

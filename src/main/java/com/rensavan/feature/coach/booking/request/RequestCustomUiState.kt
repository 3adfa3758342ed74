/*
 * Tracks a custom request's submission: in progress, finished, and any error message.
 */
package com.rensavan.feature.coach.booking.request

data class RequestCustomUiState(
    val submitting: Boolean = false,
    val done: Boolean = false,
    val error: String? = null,
)

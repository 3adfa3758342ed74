/*
 * Holds the request inbox screen's state. Its defaults mean loading, with no requests, no error
 * and no action running.
 */
package com.rensavan.feature.coach.booking.request

import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto

data class CoachRequestInboxUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val requests: List<CoachRequestDto> = emptyList(),
    val error: String? = null,
    val acting: Boolean = false,
)

/*
 * Immutable screen snapshot; loading starts true, so a new state reads as loading until load
 * finishes.
 */
package com.rensavan.feature.coach.booking.schedule

import com.rensavan.feature.coach.booking.api.dto.SlotDto

data class CoachScheduleUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val slots: List<SlotDto> = emptyList(),
    val error: String? = null,
    val submitting: Boolean = false,
)

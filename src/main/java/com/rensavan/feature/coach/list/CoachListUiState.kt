/*
 * Immutable snapshot of the coach list screen: load status, results or error, disabled flag and
 * active filters.
 */
package com.rensavan.feature.coach.list

import com.rensavan.feature.coach.api.dto.CoachDto

data class CoachListUiState(
    val loading: Boolean = true,
    val items: List<CoachDto> = emptyList(),
    val error: String? = null,
    val featureOff: Boolean = false,
    val sport: String? = null,
    val priceMin: Int? = null,
    val priceMax: Int? = null,
)

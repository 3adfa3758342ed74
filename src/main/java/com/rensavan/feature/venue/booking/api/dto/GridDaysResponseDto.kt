/*
 * Serializable payload that carries a list of grid days plus two integer refund settings.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GridDaysResponseDto(
    val days: List<GridDayDto>,
    val refundFullHours: Int,
    val refundPartialPct: Int,
)

/*
 * Serializable per-day entry with a date string, bookableCount and nullable minPriceFen.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GridDayDto(
    val date: String,
    val bookableCount: Int,
    val minPriceFen: Int?,
)

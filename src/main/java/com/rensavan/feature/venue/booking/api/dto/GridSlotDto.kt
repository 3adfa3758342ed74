/*
 * Serializable slot of a booking grid: its court, start time, integer price and a free-form status
 * string.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GridSlotDto(
    val id: String,
    val courtId: String,
    val startAtMillis: Long,
    val priceFen: Int,
    val status: String,
)

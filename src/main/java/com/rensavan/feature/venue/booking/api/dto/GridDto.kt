/*
 * Serializable grid payload that holds a list of courts and a list of slots together.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GridDto(
    val courts: List<GridCourtDto>,
    val slots: List<GridSlotDto>,
)

/*
 * Serializable court entry that requires both an id and a name.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GridCourtDto(
    val id: String,
    val name: String,
)

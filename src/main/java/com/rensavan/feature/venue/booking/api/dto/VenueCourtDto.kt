/*
 * Serializable court record; every field is required, with none nullable or defaulted.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VenueCourtDto(
    val id: String,
    val name: String,
    val sortOrder: Int,
    val enabled: Boolean,
)

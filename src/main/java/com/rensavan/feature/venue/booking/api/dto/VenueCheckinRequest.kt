/*
 * Serializable check-in payload; its required method is plain text, with no allowed values
 * enforced here.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VenueCheckinRequest(
    val method: String,
)

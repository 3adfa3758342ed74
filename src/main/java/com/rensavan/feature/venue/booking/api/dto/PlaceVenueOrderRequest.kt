/*
 * Serializable order request naming one venue and the list of slot ids to order.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaceVenueOrderRequest(
    val venueId: String,
    val slotIds: List<String>,
)

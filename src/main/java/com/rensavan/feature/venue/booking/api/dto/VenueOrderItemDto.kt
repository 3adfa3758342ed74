/*
 * Holds one order line: a court name, a start and end time, and an integer price.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode this item.
 */
@Serializable
data class VenueOrderItemDto(
    val courtName: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val priceFen: Int,
)

/*
 * Serializable payload with an optional slot ID and request ID; each defaults to null when
 * omitted.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaceOrderRequest(
    val slotId: String? = null,
    val requestId: String? = null,
)

/*
 * Pairs the placed order with an optional prepay, which is null when the serialized input omits
 * it.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaceCoachOrderResponse(
    val order: OrderDto,
    val prepay: PrepayDto? = null,
)

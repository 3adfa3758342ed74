package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

/** 下单响应：订单信息及可选的预付款信息。 */
@Serializable
data class PlaceVenueOrderResponse(
    val order: VenueOrderDto,
    val prepay: PrepayDto? = null,
)

/*
 * Pairs a placed order with its prepay data; decoding requires both fields.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaceActivityOrderResponse(
    val order: MyActivityOrderDto,
    val prepay: ActivityPrepayDto,
)

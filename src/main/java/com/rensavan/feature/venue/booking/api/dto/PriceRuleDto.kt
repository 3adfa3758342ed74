/*
 * Serializable price rule holding a fen price for a start/end hour span of one day kind, with
 * courtId optional and defaulting to null.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PriceRuleDto(
    val dayKind: String,
    val startHour: Int,
    val endHour: Int,
    val priceFen: Int,
    val courtId: String? = null,
)

/*
 * Serializable response carrying a list of price rules alongside an integer generated count.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReplaceRulesResponse(
    val rules: List<PriceRuleDto>,
    val generated: Int,
)

/*
 * Wraps a list of PriceRuleDto entries so they serialize as one object under a "rules" key.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReplaceRulesRequest(val rules: List<PriceRuleDto>)

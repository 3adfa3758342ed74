/*
 * Serializable record of a bound payout account, with its account and holder name masked.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PayoutAccountDto(
    val channel: String,
    val accountMasked: String,
    val nameMasked: String,
    val boundAt: Long,
    val inUse: Boolean,
)

/*
 * Decodes a payout account wrapper; an absent account field becomes null.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PayoutAccountResponse(
    val account: PayoutAccountDto? = null,
)

/*
 * Kotlinx-serializable payload carrying one required field, the match order id.
 */
package com.rensavan.feature.insurance.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrantInsuranceRequest(
    val matchOrderId: String,
)

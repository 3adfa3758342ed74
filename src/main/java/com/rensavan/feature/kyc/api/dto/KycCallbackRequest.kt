/*
 * Serializable DTO holding the required authorizationCode and state strings; neither has a default
 * value.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycCallbackRequest(
    val authorizationCode: String,
    val state: String,
)

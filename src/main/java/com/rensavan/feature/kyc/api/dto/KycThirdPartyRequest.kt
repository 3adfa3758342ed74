/*
 * Serializable request carrying provider and certifyId; deviceId is optional and defaults to null.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycThirdPartyRequest(
    val provider: String,
    val certifyId: String,
    val deviceId: String? = null
)

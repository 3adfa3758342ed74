/*
 * Serializable request with certName and certNo; retainIdentity defaults to false when omitted.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycTwoFactorRequest(
    val certName: String,
    val certNo: String,
    val retainIdentity: Boolean = false
)

/*
 * Serializable KYC result where only verifyLevel is required and any other field missing on decode
 * becomes null.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycResultResponse(
    val verifyLevel: String,
    val method: String? = null,
    val netidHashPrefix: String? = null,
    val verifiedAt: Long? = null,
)

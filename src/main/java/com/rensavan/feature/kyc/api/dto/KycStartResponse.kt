/*
 * Immutable holder of five values, encoded and decoded through kotlinx.serialization.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

/**
 * Property names double as serialized field names, so renaming one changes the wire format.
 */
@Serializable
data class KycStartResponse(
    val state: String,
    val clientId: String,
    val redirectUri: String,
    val scope: String,
    val expiresAt: Long,
)

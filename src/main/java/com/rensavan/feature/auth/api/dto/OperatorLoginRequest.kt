/*
 * Serializable request body that pairs an sdkToken string with a deviceId string.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class OperatorLoginRequest(
    val sdkToken: String,
    val deviceId: String,
)

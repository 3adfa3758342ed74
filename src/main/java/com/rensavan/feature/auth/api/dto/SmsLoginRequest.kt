/*
 * Serializable SMS login payload carrying phone, code and a device identifier.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SmsLoginRequest(
    val phone: String,
    val code: String,
    val deviceId: String,
)

/*
 * Serializable request to send an SMS code to a phone, with scene defaulting to login.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SmsCodeSendRequest(
    val phone: String,
    val scene: String = "login",
)

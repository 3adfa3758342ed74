/*
 * Serializable result of sending an SMS code, holding an integer retry delay.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SmsCodeSendResponse(
    val retryAfter: Int,
)

/*
 * A serializable guest token request whose deviceId is optional and becomes null when absent.
 */
package com.rensavan.feature.guest.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuestTokenRequest(
    val deviceId: String? = null,
)

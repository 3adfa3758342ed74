/*
 * Wraps a refresh token in a kotlinx serializable body sent to request new tokens.
 */
package com.rensavan.core.network.ktor

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String,
)

/*
 * Holds the new access token, refresh token and expiry decoded from a refresh reply.
 */
package com.rensavan.core.network.ktor

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
)

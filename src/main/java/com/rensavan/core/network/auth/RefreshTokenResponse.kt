/*
 * Serializable refresh result whose tokens and expiresAt become the stored session.
 */
package com.rensavan.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
)

/*
 * Serializable request body carrying the refresh token sent to TokenRefreshApi.refresh.
 */
package com.rensavan.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String,
)

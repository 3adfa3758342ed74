/*
 * Holds the access and refresh tokens, expiry, new-user flag and profile from an operator login,
 * serializable via kotlinx.serialization.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class OperatorLoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val isNewUser: Boolean,
    val profile: ProfileDto,
)

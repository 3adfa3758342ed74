/*
 * Serializable SMS login result carrying access and refresh tokens, an expiry value, a new-user
 * flag and a ProfileDto.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SmsLoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val isNewUser: Boolean,
    val profile: ProfileDto,
)

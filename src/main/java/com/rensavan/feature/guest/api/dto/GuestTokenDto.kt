/*
 * A kotlinx.serialization model pairing a guest access token with its expiresIn value.
 */
package com.rensavan.feature.guest.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuestTokenDto(
    val accessToken: String,
    val expiresIn: Long,
)

/*
 * Serializable record of one listed user: only userId is required, and any missing field decodes
 * as null.
 */
package com.rensavan.feature.guest.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuestSquareUserDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val distanceBucket: String? = null,
)

/*
 * Serializable user entry where only userId is required, and missing optional fields decode as
 * null.
 */
package com.rensavan.feature.square.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SquareUserDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val distanceM: Int? = null,
)

/*
 * Kotlinx-serializable user record where every field except userId is nullable and defaults to
 * null when absent.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchUserDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val distanceM: Int? = null,
)

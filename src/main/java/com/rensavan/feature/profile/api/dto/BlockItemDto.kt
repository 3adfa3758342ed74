/*
 * Serializable entry for a blocked user, where nickname and avatarUrl decode as null when absent
 * from input.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockItemDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val blockedAt: Long,
)

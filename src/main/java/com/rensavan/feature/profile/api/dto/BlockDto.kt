/*
 * Serializable record of one block, holding its id, the blocked user's id and a creation time.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockDto(
    val id: String,
    val toUserId: String,
    val createdAt: Long,
)

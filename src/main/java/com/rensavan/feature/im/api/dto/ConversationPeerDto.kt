/*
 * Serializable peer record where only userId is required, and nickname and avatarUrl default to
 * null.
 */
package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationPeerDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
)

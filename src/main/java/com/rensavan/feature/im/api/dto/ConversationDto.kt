/*
 * Serializable conversation summary: decoding requires id, peer and unreadCount, while absent
 * nullable or flag fields take their defaults.
 */
package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationDto(
    val id: String,
    val peer: ConversationPeerDto,
    val lastMessageAt: Long? = null,
    val lastMessagePreview: String? = null,
    val unreadCount: Int,
    val pinned: Boolean = false,
    val official: Boolean = false,
    val muted: Boolean = false,
)

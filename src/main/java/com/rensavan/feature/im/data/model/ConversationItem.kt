/*
 * Models one direct conversation summary for the list, with peer details, unread count and pin,
 * official and mute flags.
 */
package com.rensavan.feature.im.data.model

data class ConversationItem(
    val id: String,
    val peerUserId: String,
    val peerNickname: String?,
    val lastMessageAt: Long?,
    val lastMessagePreview: String?,
    val unreadCount: Int,
    /** 对端头像 URL。 */
    val peerAvatarUrl: String? = null,
    val pinned: Boolean = false,
    /** 是否为官方系统号会话。 */
    val official: Boolean = false,
    /** 免打扰开关。 */
    val muted: Boolean = false,
)

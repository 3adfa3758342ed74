/*
 * Models a single chat message with its type, text body, recall flag and an optional video poster
 * or share card.
 */
package com.rensavan.feature.im.data.model

import com.rensavan.core.share.ShareCard

data class ChatMessage(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val type: MessageType,
    val body: String,
    val isRecalled: Boolean,
    /** 视频封面图 URL。 */
    val posterUrl: String? = null,
    val createdAt: Long,
    /** 分享卡片。 */
    val card: ShareCard? = null,
)

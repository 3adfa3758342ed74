package com.rensavan.core.socket

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

/**
 * Sealed, so a `when` over SocketEvent can be exhaustive, and adding a subtype makes every such
 * `when` handle it.
 */
sealed interface SocketEvent {

    // A message posted in an activity; media, poster, avatar, nickname and card are optional.
    @Serializable
    data class ActivityMessageReceived(
        val activityId: String,
        val messageId: String,
        val uid: String,
        val type: String,
        val content: String,
        val reviewStatus: String,
        val createdAt: Long,
        val mediaUrl: String? = null,
        val posterUrl: String? = null,
        val avatarUrl: String? = null,
        val nickname: String? = null,
        val card: ShareCard? = null,
    ) : SocketEvent

}

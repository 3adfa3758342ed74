package com.rensavan.core.socket

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

/**
 * Sealed, so a when over events needs no else branch.
 */
sealed interface SocketEvent {

    /**
     * posterUrl and card default to null, so payloads omitting them still decode.
     */
    @Serializable
    data class MessageReceived(
        val messageId: String,
        val conversationId: String,
        val senderId: String,
        val type: String,
        val body: String,
        val reviewStatus: String,
        val isRecalled: Boolean,
        val createdAt: Long,
        val posterUrl: String? = null,
        val card: ShareCard? = null,
    ) : SocketEvent

    @Serializable
    data class MessageRecall(
        val conversationId: String,
        val messageId: String,
    ) : SocketEvent

}

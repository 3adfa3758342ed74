package com.rensavan.core.socket

import kotlinx.serialization.Serializable

sealed interface SocketEvent {

    /**
     * Optional fields default to null, so acks that omit them still deserialize.
     */
    @Serializable
    data class MessageAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null
    ) : SocketEvent

    @Serializable
    data class MessageRead(
        val conversationId: String,
        val lastReadMessageId: String
    ) : SocketEvent

}

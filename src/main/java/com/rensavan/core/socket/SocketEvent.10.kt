package com.rensavan.core.socket

import kotlinx.serialization.Serializable

// Serializable event types carried over the socket; each data class holds the fields of one event.
sealed interface SocketEvent {

    /**
     * posterUrl has a default, so decoding accepts payloads without it; the other fields are
     * required.
     */
    @Serializable
    data class MessageSend(
        val conversationId: String,
        val type: String,
        val body: String,
        val clientMsgId: String,
        val posterUrl: String? = null,
    ) : SocketEvent

    @Serializable
    data class ReadReceipt(
        val conversationId: String,
        val readByUserId: String,
        val lastReadMessageId: String,
        val readAt: Long,
    ) : SocketEvent
}

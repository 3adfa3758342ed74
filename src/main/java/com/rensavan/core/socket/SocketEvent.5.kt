package com.rensavan.core.socket

import kotlinx.serialization.Serializable

@Serializable
sealed interface SocketEvent {

    // Acknowledgement for a group chat message; status, plus the server message id
    // on success or a code and optional retry delay on rejection.
    @Serializable
    data class GroupAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null,
        val retryAfter: Int? = null,
    ) : SocketEvent

    // Notice that a message in a group was recalled.
    @Serializable
    data class GroupMessageRecall(val messageId: String, val groupId: String) : SocketEvent
}

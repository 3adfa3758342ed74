package com.rensavan.core.socket

import kotlinx.serialization.Serializable

/**
 * Sealed: every event type lives in this package and module.
 */
sealed interface SocketEvent {

    /**
     * Optional topicId and mediaUrl may be missing when decoding and become null.
     */
    @Serializable
    data class GroupMessageSend(
        val groupId: String,
        val type: String,
        val content: String,
        val clientMsgId: String,
        val topicId: String? = null,
        val mediaUrl: String? = null,
    ) : SocketEvent

    @Serializable
    data class InviteEvent(
        val kind: String,
        val fromNickname: String? = null,
    ) : SocketEvent
}

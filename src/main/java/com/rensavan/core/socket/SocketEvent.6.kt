package com.rensavan.core.socket

import kotlinx.serialization.Serializable

/**
 * Sealed, so a `when` over SocketEvent must handle every subtype, all declared in this package and
 * module.
 */
sealed interface SocketEvent {

    /** A message received in a group; topic and media are optional. */
    @Serializable
    data class GroupMessageReceived(
        val groupId: String,
        val messageId: String,
        val uid: String,
        val type: String,
        val content: String,
        val reviewStatus: String,
        val createdAt: Long,
        val topicId: String? = null,
        val mediaUrl: String? = null,
    ) : SocketEvent
}

package com.rensavan.core.socket

import kotlinx.serialization.Serializable

/**
 * Sealed, so an exhaustive `when` must handle every subtype.
 */
sealed interface SocketEvent {

    @Serializable
    data class SessionRestore(
        val lastSyncAt: Long,
    ) : SocketEvent

    @Serializable
    data class RestoreResult(
        val messages: List<MessageReceived>,
        val hasMore: Boolean,
    ) : SocketEvent
}

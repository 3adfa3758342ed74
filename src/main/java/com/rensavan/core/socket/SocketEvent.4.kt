package com.rensavan.core.socket

import kotlinx.serialization.Serializable

// Socket event types.
sealed interface SocketEvent {

    /**
     * Missing fields take their defaults when decoded: type becomes TEXT, mediaUrl null.
     */
    @Serializable
    data class ActivityMessageSend(
        val activityId: String,
        val type: String = "TEXT",
        val content: String,
        /** Client-side id of the message. */
        val clientMsgId: String,
        val mediaUrl: String? = null,
    ) : SocketEvent

}

package com.rensavan.core.socket

import kotlinx.serialization.Serializable

/**
 * Sealed, so a `when` over events must cover every case here.
 */
sealed interface SocketEvent {

    @Serializable
    data class ActivityLocationShare(
        val activityId: String,
        val lat: Double,
        val lng: Double,
    ) : SocketEvent

    /**
     * Defaults make these fields optional, so decoding accepts acks that omit them.
     */
    @Serializable
    data class ActivityAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null,
        val retryAfter: Int? = null,
    ) : SocketEvent

}

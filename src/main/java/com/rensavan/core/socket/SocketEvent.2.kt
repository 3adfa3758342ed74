package com.rensavan.core.socket

import kotlinx.serialization.Serializable

/**
 * Sealed, so a when over events must handle every subtype; each event serializes through its own
 * concrete class, not this interface.
 */
sealed interface SocketEvent {

    // ── Chat ───────────────────────────────────────────────────────────────────────

    /** Recall of a message in an activity chat. */
    @Serializable
    data class ActivityMessageRecall(
        val messageId: String,
        val activityId: String,
    ) : SocketEvent

    // ── Location ───────────────────────────────────────────────────────────────────

    /** Location update for an activity participant. */
    @Serializable
    data class ActivityLocationUpdate(
        val activityId: String,
        val uid: String,
        val lat: Double,
        val lng: Double,
    ) : SocketEvent

}

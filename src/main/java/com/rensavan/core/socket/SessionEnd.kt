package com.rensavan.core.socket

/**
 * Result of one WebSocket session.
 */
data class SessionEnd(
    /** WebSocket upgrade succeeded. */
    val opened: Boolean,
    /** at least one frame was received in this session. */
    val receivedFrame: Boolean,
    /** how long the session stayed open. */
    val lastedMs: Long,
    /** close code/message captured from the server close frame, when available. */
    val closeCode: Short? = null,
    val closeMessage: String? = null,
) {
    /** Server closed with the auth-failure close code and message. */
    val isAuthRejected: Boolean
        get() = closeCode == AUTH_CLOSE_CODE && closeMessage == AUTH_CLOSE_MESSAGE

    /** Opened, not auth-rejected, and either received a frame or stayed open for at least [HEALTHY_MS]. */
    val isHealthy: Boolean
        get() = opened && !isAuthRejected && (receivedFrame || lastedMs >= HEALTHY_MS)

    companion object {
        // isAuthRejected needs both this code and the exact message, so other 1008 closes do not
        // count as auth failures.
        const val AUTH_CLOSE_CODE: Short = 1008
        const val AUTH_CLOSE_MESSAGE = "IM_WS_AUTH_FAILED"
        // A session with no frames still counts as healthy after 5000 ms open.
        const val HEALTHY_MS = 5_000L
    }
}

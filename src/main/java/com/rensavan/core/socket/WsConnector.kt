package com.rensavan.core.socket

/** Connects the WebSocket and runs one session to its end (injected for tests). */
public interface WsConnector {
    /**
     * Suspends until the session ends. The returned SessionEnd can feed nextReconnectAttempt: from
     * 3, a healthy end gives 1 and an unhealthy end gives 4.
     */
    public suspend fun run(
        url: String,
        onOpen: () -> Unit,
        onText: suspend (String) -> Unit,
        nextOutgoing: suspend () -> String,
    ): SessionEnd
}

/** Reconnect attempt for the next session: reset on any healthy session. */
public fun nextReconnectAttempt(
    prev: Int,
    end: SessionEnd?,
): Int {
    // Only a healthy session resets the counter; a missing or unhealthy end keeps counting up.
    return if (end?.isHealthy == true) 1 else prev + 1
}

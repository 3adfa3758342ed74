/*
 * Builds a SocketClientImpl wired to a Ktor WebSocket connector, a new ReconnectBackoff, and the
 * caller's dispatchers and logger.
 */
package com.rensavan.core.socket

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.common.util.SbLog
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets

/** Builds the real client on its own WebSocket-enabled HttpClient. */
public object SocketClientFactory {
    /**
     * Each call creates its own HttpClient pinging every 30 seconds, so separate clients share no
     * HttpClient.
     */
    public fun create(
        dispatchers: AppDispatchers,
        log: SbLog,
    ): SocketClient =
        SocketClientImpl(
            connector = KtorWsConnector(HttpClient { install(WebSockets) { pingIntervalMillis = 30_000 } }),
            backoff = ReconnectBackoff(),
            dispatchers = dispatchers,
            log = log,
        )
}

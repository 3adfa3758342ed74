/*
 * Runs one WebSocket session over a Ktor client and reports how it ended. A launched coroutine
 * sends each string from nextOutgoing while the main loop passes text frames to onText. Once
 * incoming closes, the sender is cancelled and the close reason is awaited briefly. Flags set
 * inside the session block then build the SessionEnd.
 */
package com.rensavan.core.socket

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.time.TimeSource
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ClosedReceiveChannelException

class KtorWsConnector(private val httpClient: HttpClient) : WsConnector {

    override suspend fun run(
        url: String,
        onOpen: () -> Unit,
        onText: suspend (String) -> Unit,
        nextOutgoing: suspend () -> String,
    ): SessionEnd {
        var opened = false
        var openedAt: TimeSource.Monotonic.ValueTimeMark? = null
        var receivedFrame = false
        var closeReason: CloseReason? = null
        httpClient.webSocket(urlString = url) {
            opened = true
            openedAt = TimeSource.Monotonic.markNow()
            onOpen()
            val sendLoop =
                launch {
                    while (isActive) {
                        val out = nextOutgoing()
                        // A failed send is swallowed, so the sender keeps looping until it is
                        // cancelled.
                        runCatching { send(Frame.Text(out)) }
                    }
                }
            try {
                while (true) {
                    val frame = incoming.receive()
                    // This is set for every frame type, not only text.
                    receivedFrame = true
                    if (frame is Frame.Text) onText(frame.readText())
                }
            } catch (_: ClosedReceiveChannelException) {
                // expected on remote close — fall through to capture close info
            } finally {
                // This runs in finally, so the sender also stops when onText throws.
                sendLoop.cancel()
            }
            // Waits at most 1000 ms; on timeout, closeReason stays null.
            closeReason = withTimeoutOrNull(1_000) { this@webSocket.closeReason.await() }
        }
        return SessionEnd(
            opened = opened,
            receivedFrame = receivedFrame,
            lastedMs = openedAt?.elapsedNow()?.inWholeMilliseconds ?: 0L,
            closeCode = closeReason?.code,
            closeMessage = closeReason?.message,
        )
    }
}

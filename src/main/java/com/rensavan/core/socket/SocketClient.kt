package com.rensavan.core.socket

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The socket client: owns the connection lifecycle. */
interface SocketClient {
    /**
     * Being a StateFlow, this always holds a current value, so a new collector gets the latest
     * state at once.
     */
    val connectionState: StateFlow<SocketState>

    /** Connect to [baseUrl] with [accessToken]. */
    fun connect(accessToken: String, baseUrl: String)

    /**
     * Ends the connection started by connect.
     */
    fun disconnect()

    /** Subscribe to one event type; the live server-event stream, narrowed. */
    fun <E : SocketEvent> subscribe(type: KClass<E>): Flow<E>

    /** Send an outgoing client event. */
    fun emit(event: SocketEvent)

    /** Reconnect immediately; does nothing unless an implementation overrides it. */
    fun reconnectNow() {}
}

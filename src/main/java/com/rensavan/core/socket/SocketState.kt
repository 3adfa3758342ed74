/*
 * Lists the five lifecycle states a SocketClient reports through connectionState.
 */
package com.rensavan.core.socket

/** Connection lifecycle states. */
public enum class SocketState {
    Disconnected,
    Connecting,
    Connected,
    Reconnecting,
    Offline,
}

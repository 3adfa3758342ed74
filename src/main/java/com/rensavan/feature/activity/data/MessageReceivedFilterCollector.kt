/*
 * Forwards to the wrapped collector only received-message events whose activity id matches the
 * given one. The class is typed to that event, so unlike the other filters it needs no cast.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

class MessageReceivedFilterCollector(private val collector: FlowCollector<SocketEvent.ActivityMessageReceived>, private val activityId: String) : FlowCollector<SocketEvent.ActivityMessageReceived> {
    override suspend fun emit(value: SocketEvent.ActivityMessageReceived) {
        if (value.activityId == activityId) collector.emit(value)
    }
}

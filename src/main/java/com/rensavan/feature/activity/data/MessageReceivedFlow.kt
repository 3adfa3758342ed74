/*
 * Wraps the socket event flow as a cold flow: each collection collects the source anew and passes
 * on only ActivityMessageReceived events whose activityId equals the one given at construction.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters [SocketEvent.ActivityMessageReceived] to a single [activityId].
 */
class MessageReceivedFlow(
    private val source: Flow<SocketEvent>,
    private val activityId: String,
) : Flow<SocketEvent.ActivityMessageReceived> {
    override suspend fun collect(collector: FlowCollector<SocketEvent.ActivityMessageReceived>) {
        source.collect {
            val event = it
            // 只转发属于当前活动的消息事件
            if (event is SocketEvent.ActivityMessageReceived && event.activityId == activityId) {
                // Emitting suspends the source until the downstream collector has handled the
                // event.
                collector.emit(event)
            }
        }
    }
}

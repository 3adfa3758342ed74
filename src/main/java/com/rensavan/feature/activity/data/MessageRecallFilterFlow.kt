/*
 * Narrows a message-recall flow to one activity. Each collect call starts its own collection of
 * the source and sends every event through MessageRecallFilterCollector, which emits only events
 * with a matching id.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageRecallFilterFlow(
    private val sourceFlow: Flow<SocketEvent.ActivityMessageRecall>,
    private val activityId: String
) : Flow<SocketEvent.ActivityMessageRecall> {
    override suspend fun collect(collector: FlowCollector<SocketEvent.ActivityMessageRecall>) {
        sourceFlow.collect(MessageRecallFilterCollector(collector, activityId))
    }
}

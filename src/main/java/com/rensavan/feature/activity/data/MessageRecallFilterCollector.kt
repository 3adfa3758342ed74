/*
 * Forwards to the wrapped collector only message-recall events whose activity id equals the given
 * one, and drops the rest.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

class MessageRecallFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val activityId: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not an ActivityMessageRecall throws ClassCastException here instead of
        // being skipped.
        if ((value as SocketEvent.ActivityMessageRecall).activityId == activityId) {
            collector.emit(value)
        }
    }
}

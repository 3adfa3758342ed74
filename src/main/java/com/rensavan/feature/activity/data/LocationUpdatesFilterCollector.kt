/*
 * Forwards to the wrapped collector only location updates whose activity id equals the given one,
 * and drops the rest.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

class LocationUpdatesFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val activityId: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not an ActivityLocationUpdate throws ClassCastException here instead of
        // being skipped.
        if ((value as SocketEvent.ActivityLocationUpdate).activityId == activityId) {
            collector.emit(value)
        }
    }
}

/*
 * Narrows a location-update flow to one activity. Each collect call starts its own collection of
 * the source and sends every event through LocationUpdatesFilterCollector, which emits only events
 * with a matching id.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.socket.SocketEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationUpdatesFilterFlow(
    private val sourceFlow: Flow<SocketEvent.ActivityLocationUpdate>,
    private val activityId: String
) : Flow<SocketEvent.ActivityLocationUpdate> {
    override suspend fun collect(collector: FlowCollector<SocketEvent.ActivityLocationUpdate>) {
        sourceFlow.collect(LocationUpdatesFilterCollector(collector, activityId))
    }
}

/*
 * Declares a location tracker contract with start, pause, resume and stop calls, plus a flow of
 * track points.
 */
package com.rensavan.feature.route.track

import kotlinx.coroutines.flow.Flow

interface RouteTracker {
    val supported: Boolean
    val updates: Flow<TrackPoint>
    suspend fun start()
    fun pause()
    fun resume()
    suspend fun stop()
}

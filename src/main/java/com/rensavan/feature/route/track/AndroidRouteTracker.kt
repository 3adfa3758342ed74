/*
 * Maps RouteTracker onto RouteTrackingService: start and stop launch and stop the foreground
 * service, pause and resume only flip its shared paused flag, and updates is the service's points
 * flow.
 */
package com.rensavan.feature.route.track

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow

/**
 * Android 轨迹记录：启停前台定位服务 [RouteTrackingService]，点流即服务的 [RouteTrackingService.points]。
 * 暂停/继续只切服务的丢点开关，服务与定位保持运行。
 */
class AndroidRouteTracker(private val context: Context) : RouteTracker {

    override val supported: Boolean = true

    override val updates: Flow<TrackPoint> = RouteTrackingService.points

    override suspend fun start() {
        RouteTrackingService.paused = false
        ContextCompat.startForegroundService(context, Intent(context, RouteTrackingService::class.java))
    }

    override fun pause() {
        RouteTrackingService.paused = true
    }

    override fun resume() {
        RouteTrackingService.paused = false
    }

    override suspend fun stop() {
        context.stopService(Intent(context, RouteTrackingService::class.java))
        // Clearing the flag after stopping, as start also does, keeps the next start from
        // beginning paused.
        RouteTrackingService.paused = false
    }
}

/*
 * Runs continuous high-accuracy location as a foreground service and publishes each accepted fix
 * as a TrackPoint on the companion's shared flow. onCreate creates the channel, goes foreground,
 * starts the client and arms a main-looper watchdog, and onDestroy disarms the watchdog before
 * releasing the client. Every listener callback refreshes a timestamp that the watchdog checks
 * every 10 s, restarting the client when callbacks go silent or a check runs late. Outside callers
 * collect points and toggle paused through the companion.
 */
package com.rensavan.feature.route.track

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.app.ServiceCompat

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.platform.epochMillis

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class RouteTrackingService : Service() {

    /**
     * Null until creation succeeds in startTracking and again after stopTracking; restartLocation
     * returns early while it is null.
     */
    private var locationClient: AMapLocationClient? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // Android 14+：启动前台服务时传入定位类型。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this, NOTIFICATION_ID, buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } else {
            startForeground(NOTIFICATION_ID, buildNotification())
        }
        startTracking()
        // Starts the silence window now; left at 0, the first tick would see more than 60 s of
        // silence and restart at once.
        lastCallbackAtMs = SystemClock.elapsedRealtime()
        watchdog.postDelayed(watchdogTick, WATCHDOG_INTERVAL_MS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Tracking starts in onCreate, so repeated start commands add nothing, and the system does
        // not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Removed first so no later tick runs after the client is released.
        watchdog.removeCallbacks(watchdogTick)
        stopTracking()
        super.onDestroy()
    }

    // --- 定位看门狗：定位回调长时间静默，或本轮检查被明显推迟时，重启定位客户端。
    private val watchdog = Handler(Looper.getMainLooper())
    @Volatile private var lastCallbackAtMs = 0L
    private var lastCheckAtMs = 0L
    private var lastRestartAtMs = 0L

    private val watchdogTick = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            // 与上次检查相距远超检查间隔（如设备休眠）→ 记作「迟到」。
            val suspended = lastCheckAtMs != 0L && now - lastCheckAtMs > WATCHDOG_LATE_MS
            // Stored before the checks, so one long gap counts as late only once.
            lastCheckAtMs = now
            val stale = now - lastCallbackAtMs > WATCHDOG_SILENT_MS
            // 迟到或回调静默都重启定位，两次重启之间至少相隔 WATCHDOG_SILENT_MS。
            if ((suspended || stale) && now - lastRestartAtMs > WATCHDOG_SILENT_MS) {
                // Example: ticks at 100 s and 145 s are 45 s apart, over 30 s, so suspended; a
                // last callback at 30 s seen at 100 s is 70 s old, over 60 s, so stale. Either
                // restarts only if the last restart is over 60 s old, and "late" wins when both
                // hold.
                restartLocation(if (suspended) "late" else "silent")
            }
            // Reposts itself every time, so it runs until onDestroy removes it.
            watchdog.postDelayed(this, WATCHDOG_INTERVAL_MS)
        }
    }

    /** 停止并重新启动高德定位。 */
    private fun restartLocation(reason: String) {
        val client = locationClient ?: return
        DiagRecorder.record("WORKOUT", "gps restart $reason")
        Log.w(TAG, "定位客户端重启 reason=$reason")
        // 重置新鲜度与重启时间戳，避免看门狗紧接着再次触发。
        val now = SystemClock.elapsedRealtime()
        lastCallbackAtMs = now
        lastRestartAtMs = now
        client.stopLocation()
        client.startLocation()
    }

    private fun startTracking() {
        // The privacy calls are made before the client constructor below.
        ensurePrivacy()
        try {
            locationClient = AMapLocationClient(applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "AMapLocationClient 创建失败: $e")
            // The service then stays in the foreground with no client, and every watchdog restart
            // returns early.
            return
        }

        val option = AMapLocationClientOption().apply {
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            setOnceLocation(false)
            setInterval(INTERVAL_MS)
            setNeedAddress(false)
            setMockEnable(false)
            setLocationCacheEnable(false)
        }
        locationClient?.setLocationOption(option)
        locationClient?.setLocationListener { loc ->
            // 收到任意回调即说明定位仍在工作 → 刷新看门狗。
            lastCallbackAtMs = SystemClock.elapsedRealtime()
            // Null, error and paused callbacks already refreshed the timestamp above, so a long
            // pause or repeated errors never count as silence.
            if (loc == null) return@setLocationListener
            if (loc.errorCode != 0) {
                Log.w(TAG, "定位错误 errorCode=${loc.errorCode}")
                return@setLocationListener
            }
            if (paused) return@setLocationListener   // 暂停期丢弃点
            // locationType 4/9 = 缓存定位结果，不当实时点入轨迹。
            if (loc.locationType == 4 || loc.locationType == 9) return@setLocationListener
            // tryEmit never suspends; with replay 0 only current collectors get the point, and
            // once 64 points are pending for a slow collector the emit fails and the point is
            // lost.
            _points.tryEmit(
                TrackPoint(
                    lat = loc.latitude,
                    lng = loc.longitude,
                    tsMs = epochMillis(),
                    accuracyM = loc.accuracy,
                    // 海拔：有值才填，缺失留 null（不充 0，免偏爬升）；仅 GPS fix 才取 GPS 高程（见 gpsAltitudeOrNull）。
                    altitudeM = loc.gpsAltitudeOrNull(),
                ),
            )
        }
        locationClient?.startLocation()
    }

    private fun stopTracking() {
        locationClient?.apply {
            stopLocation()
            // Released after stopping; the field is then cleared so later ticks find nothing to
            // restart.
            onDestroy()
        }
        locationClient = null
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun ensurePrivacy() {
        if (privacyAgreed) return
        // Double-checked on the class lock so the privacy calls run once per process; the flag
        // lives in the companion and outlives each service instance.
        synchronized(RouteTrackingService::class.java) {
            if (privacyAgreed) return
            val ctx = applicationContext
            AMapLocationClient.updatePrivacyShow(ctx, true, true)
            AMapLocationClient.updatePrivacyAgree(ctx, true)
            privacyAgreed = true
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "运动伙伴运动轨迹记录"
            setShowBadge(false)
        }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        // 点通知回到应用。
        val openApp = packageManager.getLaunchIntentForPackage(packageName)
            ?.let { PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
        // With no launch intent for the package, openApp is null and tapping the notification does
        // nothing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("运动伙伴")
                .setContentText("正在记录运动…")
                .setSmallIcon(android.R.drawable.ic_menu_compass)
                .setOngoing(true)
                .setContentIntent(openApp)
                .build()
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
                .setContentTitle("运动伙伴")
                .setContentText("正在记录运动…")
                .setSmallIcon(android.R.drawable.ic_menu_compass)
                .setOngoing(true)
                .setContentIntent(openApp)
                .build()
        }
    }

    companion object {
        private const val CHANNEL_ID = "route_tracking"
        private const val CHANNEL_NAME = "运动记录"
        private const val NOTIFICATION_ID = 2001
        /** 轨迹点采样间隔：2s。 */
        private const val INTERVAL_MS: Long = 2000
        private const val TAG = "RouteTrackingService"

        /** 看门狗：每 10s 检查一次。 */
        private const val WATCHDOG_INTERVAL_MS = 10_000L

        /** 回调静默超过该时长视为卡死；也是两次重启之间的最小间隔。 */
        private const val WATCHDOG_SILENT_MS = 60_000L

        /** 两次检查相距超过该时长视为检查被推迟（如设备休眠）。 */
        private const val WATCHDOG_LATE_MS = 30_000L

        /** 暂停时丢弃定位点。跨线程读写，故 volatile。 */
        @Volatile var paused: Boolean = false

        private val _points = MutableSharedFlow<TrackPoint>(replay = 0, extraBufferCapacity = 64)
        val points: SharedFlow<TrackPoint> = _points.asSharedFlow()

        /** 高德隐私合规接口是否已调用（进程内只调一次）。 */
        @Volatile private var privacyAgreed = false
    }
}

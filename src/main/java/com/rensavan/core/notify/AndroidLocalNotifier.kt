/*
 * Posts and cancels Android local notifications whose tap opens the app's launch activity carrying
 * the deep link under EXTRA_DEEPLINK. Both ensurePermission and notify create channels lazily
 * behind a volatile flag, so notify works without a prior permission call. A tag's hashCode is
 * both the notification id and the PendingIntent request code, which links notify, replacement and
 * cancel for each tag.
 */
package com.rensavan.core.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import com.rensavan.feature.auth.operator.ActivityHolder

/**
 * Android 本地通知实作。
 * - 渠道分 chat / activity / notice 三档,SDK_INT>=26 时首次使用前创建
 *   NotificationChannel;
 * - 点击通知以 [EXTRA_DEEPLINK] 附带深链启动 App;
 * - Android 13+ 通过 [ensurePermission] 主动请求 POST_NOTIFICATIONS。
 */
class AndroidLocalNotifier(
    private val context: Context,
    private val activityHolder: ActivityHolder,
) : LocalNotifier {

    private val nm: NotificationManager
        get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Volatile so one thread's write is seen by others; once true, channel setup is skipped for
     * the life of this instance.
     */
    @Volatile private var channelsReady = false

    override fun ensurePermission() {
        ensureChannels()
        // Below Android 13 (API 33) posting needs no runtime permission, so only channels are set
        // up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // Requesting needs a foreground activity; with none, nothing is asked on this call.
        val activity = activityHolder.current() ?: return
        val granted = context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        if (!granted) {
            activity.requestPermissions(
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                REQ_CODE,
            )
        }
    }

    private fun ensureChannels() {
        if (channelsReady) return
        // Channels exist only from API 26; older devices still set the flag so this check is not
        // repeated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            listOf(
                CHANNEL_CHAT to "聊天消息",
                CHANNEL_ACTIVITY to "活动提醒",
                CHANNEL_NOTICE to "邀请与通知",
            ).forEach { (id, name) ->
                val ch = NotificationChannel(
                    id, name, NotificationManager.IMPORTANCE_HIGH,
                )
                ch.setSound(defaultUri, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                ch.enableVibration(true)
                nm.createNotificationChannel(ch)
            }
        }
        channelsReady = true
    }

    override fun notify(
        tag: String,
        title: String,
        body: String,
        deepLink: String,
        channel: NotifyChannel,
    ) {
        // Any exception is swallowed, so a failed post never reaches the caller.
        runCatching {
            ensureChannels()
            val chanId = channelIdFor(channel)
            val pm = context.packageManager
            // With no launch intent this returns from notify itself and posts nothing.
            val launch = pm.getLaunchIntentForPackage(context.packageName) ?: return
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            launch.putExtra(EXTRA_DEEPLINK, deepLink)
            // Distinct tags give distinct PendingIntents; FLAG_UPDATE_CURRENT makes a repeat for
            // the same tag carry the newest deep link.
            val pi = PendingIntent.getActivity(
                context,
                tag.hashCode(),
                launch,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, chanId)
            } else {
                // Pre-26 builds have no channel, so the default sound is set on each notification
                // instead.
                @Suppress("DEPRECATION") Notification.Builder(context).setDefaults(Notification.DEFAULT_SOUND)
            }
            val n = builder
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build()
            // This uses the same id as cancel, so a second notify with the same tag replaces the
            // first.
            nm.notify(tag.hashCode(), n)
        }
    }

    override fun cancel(tag: String) {
        runCatching { nm.cancel(tag.hashCode()) }
    }

    /**
     * For example NotifyChannel.ACTIVITY maps to "sb_activity", one of the ids registered in
     * ensureChannels.
     */
    private fun channelIdFor(channel: NotifyChannel): String = when (channel) {
        NotifyChannel.CHAT -> CHANNEL_CHAT
        NotifyChannel.ACTIVITY -> CHANNEL_ACTIVITY
        NotifyChannel.NOTICE -> CHANNEL_NOTICE
    }

    companion object {
        const val CHANNEL_CHAT = "sb_chat"
        const val CHANNEL_ACTIVITY = "sb_activity"
        const val CHANNEL_NOTICE = "sb_notice"
        const val EXTRA_DEEPLINK = "sb_deeplink"
        private const val REQ_CODE = 4101
    }
}

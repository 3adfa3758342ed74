/*
 * Platform-neutral notification contract; each notification is keyed by tag, so notify replaces
 * and cancel removes by that same tag.
 */
package com.rensavan.core.notify

/**
 * 本地通知门面。
 */
interface LocalNotifier {
    /** 确保通知渠道已注册,并在需要时请求通知权限。 */
    fun ensurePermission()

    /**
     * 触发本地通知;相同 [tag] 的旧通知会被替换。
     */
    fun notify(
        tag: String,
        title: String,
        body: String,
        deepLink: String,
        channel: NotifyChannel = NotifyChannel.CHAT,
    )

    fun cancel(tag: String)
}

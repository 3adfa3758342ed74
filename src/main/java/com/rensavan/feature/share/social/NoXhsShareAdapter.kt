/*
 * Reports the Xhs SDK as not ready and declines every share, so callers fall back to system
 * sharing.
 */
package com.rensavan.feature.share.social

import android.app.Activity
import android.net.Uri

/**
 * 不可用的小红书适配器：永远 sdkReady=false，share 永远返回 false，
 * 调用方据此回退系统分享。
 */
internal object NoXhsShareAdapter : XhsShareAdapter {
    override val sdkReady = false
    override fun share(activity: Activity, uri: Uri, title: String, content: String) = false
}

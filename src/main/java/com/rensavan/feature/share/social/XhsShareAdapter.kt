package com.rensavan.feature.share.social

import android.app.Activity
import android.net.Uri

/**
 * 小红书分享适配器。
 */
interface XhsShareAdapter {
    /**
     * 小红书 SDK 当前是否可用；为 false 时调用方回退系统分享。
     */
    val sdkReady: Boolean

    /**
     * 把分享卡图片分享到小红书。
     * @return true 已拉起 / false 未拉起（上层回退系统分享）。
     */
    fun share(activity: Activity, uri: Uri, title: String, content: String): Boolean
}

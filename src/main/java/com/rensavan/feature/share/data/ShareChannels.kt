/*
 * Groups six share-channel identifiers as string constants, and each constant's value is spelled
 * exactly like its own name.
 */
package com.rensavan.feature.share.data

/** 渠道标识 */
object ShareChannels {
    const val WECHAT_SESSION = "WECHAT_SESSION"
    const val WECHAT_TIMELINE = "WECHAT_TIMELINE"
    const val IM_DIRECT = "IM_DIRECT"
    const val POSTER = "POSTER"
    const val COPY_LINK = "COPY_LINK"
    const val SYSTEM_SHEET = "SYSTEM_SHEET"
}

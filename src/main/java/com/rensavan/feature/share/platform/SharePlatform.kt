package com.rensavan.feature.share.platform

/**
 * 分享的原生接入点。
 *
 * Android:
 *  - [shareText] 用 `Intent.ACTION_SEND` 拉起系统分享 sheet
 *  - [readShareLinkCandidate] 只尝试读取剪贴板
 */
interface SharePlatform {
    /** 用系统分享 sheet 分享一段纯文本。失败静默。 */
    fun shareText(text: String)

    /** 读取剪贴板里可能的分享链接；读不到时返回 null。 */
    suspend fun readShareLinkCandidate(): String?
}

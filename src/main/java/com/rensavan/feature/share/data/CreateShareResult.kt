package com.rensavan.feature.share.data

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

/**
 * 创建分享的结果：落地链接 [url]（二维码、微信卡片用）、复制/系统分享用的 [shortUrl]，以及分享卡片。
 * No defaults: decoding fails when any field is missing.
 */
@Serializable
data class CreateShareResult(val url: String, val shortUrl: String, val card: ShareCard)

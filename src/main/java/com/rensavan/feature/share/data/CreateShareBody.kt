package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

/**
 * 创建分享链接的请求体：分享目标（类型 + id）和渠道（见 [ShareChannels]）。
 */
@Serializable
data class CreateShareBody(val targetType: String, val targetId: String, val channel: String)

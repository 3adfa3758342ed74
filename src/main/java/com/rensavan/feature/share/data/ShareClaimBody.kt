package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

/**
 * 分享领取的请求体。linkCode 为分享链接 token，inviteCode 为邀请码，两者均可为空。
 */
@Serializable
data class ShareClaimBody(val linkCode: String? = null, val inviteCode: String? = null)

package com.rensavan.feature.activity.api.dto

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

/**
 * 活动留言项目
 */
@Serializable
data class ActivityMessageItemDto(
    val id: String,
    val uid: String,
    val type: String,
    val content: String,
    val mediaUrl: String? = null,
    val posterUrl: String? = null,
    val reviewStatus: String,
    val isRecalled: Boolean,
    val createdAt: Long,
    val avatarUrl: String? = null,
    val nickname: String? = null,
    /** 分享卡片 */
    val card: ShareCard? = null
)

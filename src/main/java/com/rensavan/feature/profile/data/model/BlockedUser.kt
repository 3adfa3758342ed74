package com.rensavan.feature.profile.data.model

// ── 领域模型 ──────────────────────────────────────────────────────────────────

/** 屏蔽列表中的一个用户 */
data class BlockedUser(
    val userId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val blockedAt: Long,
)

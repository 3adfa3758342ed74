package com.rensavan.feature.auth.profile

/** 推广/邀请区 UI 派生态。 */
data class ReferralUi(
    val linkCode: String? = null,
    val inviteCode: String = "",
    val inviter: String? = null,
    val auto: Boolean = false,
    val checking: Boolean = false,
    val notFound: Boolean = false,
)

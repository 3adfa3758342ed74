package com.rensavan.feature.match.invite.plan

/**
 * 发邀约时可选带的时间/地点/付费方式字段。
 *
 * 各字段 null = 不填。
 */
data class InvitePlanFields(
    val scheduledAtMs: Long? = null,
    val locationKind: String? = null,
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val routeId: String? = null,
    val venueId: String? = null,
    val venueOrderId: String? = null,
    val payMode: String? = null,
)

package com.rensavan.feature.match.data.model

/** 一次运动邀约。toUserId/fromUserId 为用户 id。 */
data class Invite(
    val id: String,
    val fromUserId: String,
    val toUserId: String,
    val sportType: SportType,
    val note: String?,
    val status: InviteStatus,
    val conversationId: String?,
    val createdAt: Long,
    val expiresAt: Long,
    // 对方的展示信息
    val peerNickname: String?,
    val peerAvatarUrl: String?,
    // 邀请模板化字段
    val scheduledAtMs: Long? = null,
    val locationKind: String = "NONE",
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val routeId: String? = null,
    val routeName: String? = null,
    val venueId: String? = null,
    val venueName: String? = null,
    val venueAddress: String? = null,
    val slotStartAtMs: Long? = null,
    val slotEndAtMs: Long? = null,
    val payMode: String = "NONE",
)

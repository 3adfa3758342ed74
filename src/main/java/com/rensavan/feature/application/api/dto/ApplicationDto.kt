/*
 * Holds one application between a male and a female user as a kotlinx-serializable record, with
 * its status, times, nickname and avatar extras, and an optional schedule, location, route, venue
 * slot and pay mode.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, id, both uids, status, createdAt and expiresAt must be present. Absent nullable
 * fields become null, and absent locationKind and payMode become NONE.
 */
@Serializable
data class ApplicationDto(
    val id: String,
    val maleUid: String,
    val femaleUid: String,
    val status: String,
    val suggestedTextId: String? = null,
    val note: String? = null,
    val conversationId: String? = null,
    val createdAt: Long,
    val expiresAt: Long,
    val maleNickname: String? = null,
    val femaleNickname: String? = null,
    val maleAvatarUrl: String? = null,
    val femaleAvatarUrl: String? = null,
    // 时间与地点
    val scheduledAtMs: Long? = null,
    val locationKind: String = "NONE",
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    // 路线
    val routeId: String? = null,
    val routeName: String? = null,
    // 场馆预约摘要
    val venueId: String? = null,
    val venueName: String? = null,
    val venueAddress: String? = null,
    val slotStartAtMs: Long? = null,
    val slotEndAtMs: Long? = null,
    // 场馆支付模式
    val payMode: String = "NONE",
)

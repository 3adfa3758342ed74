/*
 * Holds one invite between two users for a sport: status, expiry, peer display details and an
 * optional appointment with time, location, route, venue, slot and payment mode.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is missing, while absent optional fields become null
 * and locationKind and payMode become "NONE".
 */
@Serializable
data class InviteDto(
    val id: String,
    val fromUserId: String,
    val toUserId: String,
    val sportType: String,
    val note: String? = null,
    val status: String,
    val conversationId: String? = null,
    val createdAt: Long,
    val expiresAt: Long,
    val peerNickname: String? = null,
    val peerAvatarUrl: String? = null,
    /** Structured appointment. */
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

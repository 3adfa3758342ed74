/*
 * Holds one invite as an immutable value, pairing its channel, box and UnifiedInviteStatus with
 * the peer's identity, an optional schedule and place, and optional references to a route, venue
 * and sport.
 */
package com.rensavan.feature.invite

import com.rensavan.feature.match.data.model.SportType

/**
 * Every field from note onward has a default, so callers may omit them; locationKind and payMode
 * fall back to the string NONE, while the others fall back to null.
 */
data class UnifiedInvite(
    val id: String,
    val channel: InviteChannel,
    val box: InviteBox,
    val peerUid: String,
    val peerNickname: String?,
    val peerAvatarUrl: String?,
    val sportLabel: String?,
    val status: UnifiedInviteStatus,
    val conversationId: String?,
    val createdAtMs: Long,
    val femaleSpeaksFirst: Boolean,
    val suggestedTextId: String?,
    val note: String? = null,
    val scheduledAtMs: Long? = null,
    val locationKind: String = "NONE",
    val locationLabel: String? = null,
    val venueAddress: String? = null,
    val slotStartAtMs: Long? = null,
    val slotEndAtMs: Long? = null,
    val payMode: String = "NONE",
    // Ссылки на существующие сущности тренировки.
    val routeId: String? = null,
    val venueId: String? = null,
    val sport: SportType? = null
)

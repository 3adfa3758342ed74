/*
 * Converts two sources, Invite records and ApplicationDto, into one UnifiedInvite shape so both
 * can be listed together. The InviteBox argument decides which party becomes the peer. Each
 * source's status is mapped onto UnifiedInviteStatus. The location label is chosen by
 * locationKind. The channel is fixed per source.
 */
package com.rensavan.feature.invite

import com.rensavan.feature.application.api.dto.ApplicationDto
import com.rensavan.feature.match.data.model.Invite
import com.rensavan.feature.match.data.model.InviteStatus

/**
 * The peer is the sender for RECEIVED rows and the recipient for SENT rows. femaleSpeaksFirst is
 * always false and suggestedTextId always null for this channel.
 */
fun Invite.toUnified(box: InviteBox): UnifiedInvite {
    val peerId = when (box) {
        InviteBox.RECEIVED -> fromUserId
        InviteBox.SENT -> toUserId
    }
    // With no else branch, this expression must cover every InviteStatus value, so adding one
    // needs a mapping here. ACTIVE is never produced on this path.
    val uiStatus = when (status) {
        InviteStatus.PENDING -> UnifiedInviteStatus.PENDING
        InviteStatus.ACCEPTED -> UnifiedInviteStatus.ACCEPTED
        InviteStatus.REJECTED -> UnifiedInviteStatus.REJECTED
        InviteStatus.CANCELLED -> UnifiedInviteStatus.CANCELLED
        InviteStatus.EXPIRED -> UnifiedInviteStatus.EXPIRED
    }
    // The label follows locationKind. For example, kind "ROUTE" shows routeName, while a null or
    // unknown kind gives a null label even when the text fields are set.
    val whereText = when (locationKind) {
        "POINT" -> locationText
        "ROUTE" -> routeName
        "VENUE" -> venueName
        else -> null
    }
    // Only invites fill sportLabel and sport; applications leave sportLabel null.
    return UnifiedInvite(
        id = id,
        channel = InviteChannel.INVITE,
        box = box,
        peerUid = peerId,
        peerNickname = peerNickname,
        peerAvatarUrl = peerAvatarUrl,
        sportLabel = sportType.label,
        status = uiStatus,
        conversationId = conversationId,
        createdAtMs = createdAt,
        femaleSpeaksFirst = false,
        suggestedTextId = null,
        note = note,
        scheduledAtMs = scheduledAtMs,
        locationKind = locationKind,
        locationLabel = whereText,
        venueAddress = venueAddress,
        slotStartAtMs = slotStartAtMs,
        slotEndAtMs = slotEndAtMs,
        payMode = payMode,
        routeId = routeId,
        venueId = venueId,
        sport = sportType
    )
}

/**
 * Applications always set femaleSpeaksFirst true and carry suggestedTextId through unchanged.
 */
fun ApplicationDto.toUnified(box: InviteBox): UnifiedInvite {
    // RECEIVED takes the male side as peer for uid, nickname and avatar alike; SENT takes the
    // female side.
    val peerId = when (box) {
        InviteBox.RECEIVED -> maleUid
        InviteBox.SENT -> femaleUid
    }
    val nick = when (box) {
        InviteBox.RECEIVED -> maleNickname
        InviteBox.SENT -> femaleNickname
    }
    val avatar = when (box) {
        InviteBox.RECEIVED -> maleAvatarUrl
        InviteBox.SENT -> femaleAvatarUrl
    }
    // Status arrives as a string. Any value outside the four listed, for example "CANCELLED" or a
    // null, falls through to EXPIRED.
    val uiStatus = when (status) {
        "PENDING" -> UnifiedInviteStatus.PENDING
        "ACCEPTED" -> UnifiedInviteStatus.ACCEPTED
        "REJECTED" -> UnifiedInviteStatus.REJECTED
        "ACTIVE" -> UnifiedInviteStatus.ACTIVE
        else -> UnifiedInviteStatus.EXPIRED
    }
    val whereText = when (locationKind) {
        "POINT" -> locationText
        "ROUTE" -> routeName
        "VENUE" -> venueName
        else -> null
    }
    // sport is not passed here, so it keeps UnifiedInvite's default.
    return UnifiedInvite(
        id = id,
        channel = InviteChannel.APPLICATION,
        box = box,
        peerUid = peerId,
        peerNickname = nick,
        peerAvatarUrl = avatar,
        sportLabel = null,
        status = uiStatus,
        conversationId = conversationId,
        createdAtMs = createdAt,
        femaleSpeaksFirst = true,
        suggestedTextId = suggestedTextId,
        note = note,
        scheduledAtMs = scheduledAtMs,
        locationKind = locationKind,
        locationLabel = whereText,
        venueAddress = venueAddress,
        slotStartAtMs = slotStartAtMs,
        slotEndAtMs = slotEndAtMs,
        payMode = payMode,
        routeId = routeId,
        venueId = venueId
    )
}

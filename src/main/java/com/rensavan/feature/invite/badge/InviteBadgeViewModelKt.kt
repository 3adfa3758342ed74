/*
 * Maps an invite event kind to a notification's Chinese title, body and deep link, returning null
 * for unrecognised kinds so the caller skips notifying.
 */
@file:JvmName("InviteBadgeViewModelKt")

package com.rensavan.feature.invite.badge

/**
 * A null nickname selects a generic body with no name.
 */
internal fun inviteNotification(kind: String, fromNickname: String?): InviteNotice? = when (kind) {
    "RECEIVED" -> InviteNotice(
        title = "收到新邀请",
        body = fromNickname?.let { "$it 想和你一起运动" } ?: "有人想和你一起运动",
        deepLink = "invite/hub?box=received",
    )

    "ACCEPTED" -> InviteNotice(
        title = "邀请已被接受",
        body = fromNickname?.let { "$it 接受了你的邀请" } ?: "对方接受了你的邀请",
        deepLink = "invite/hub?box=sent",
    )

    "REJECTED" -> InviteNotice(
        title = "邀请被婉拒",
        body = fromNickname?.let { "$it 婉拒了你的邀请" } ?: "对方婉拒了你的邀请",
        deepLink = "invite/hub?box=sent",
    )

    else -> null
}

package com.rensavan.feature.match.invite

/** 发送邀请页的一次性事件：提示 / 需要 L2 认证。 */
sealed interface SendInviteEvent {
    data class Toast(val message: String) : SendInviteEvent
    data object L2Required : SendInviteEvent
}

package com.rensavan.feature.application.apply

/** 一次性事件：提示 / 已发送 / 关闭并提示 / L2 提示。 */
sealed interface ApplyConfirmEvent {
    data class Toast(val message: String) : ApplyConfirmEvent
    /** 提交成功，提示后关闭。 */
    data class Submitted(val message: String) : ApplyConfirmEvent
    data class CloseWithToast(val message: String) : ApplyConfirmEvent
    /** 需要 L2 认证。 */
    data object L2Required : ApplyConfirmEvent
}

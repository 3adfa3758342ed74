package com.rensavan.feature.guest.ui

/**
 * 受限功能触发「先登录才能继续」弹窗的状态。
 * 通过 [rememberGuestLoginPrompt] 创建，[show] 弹出。
 */
class GuestLoginPromptState internal constructor(
    private val setVisible: (Boolean) -> Unit,
) {
    /** 弹出登录弹窗，按钮：「去登录」→ auth/login（清回栈），「再看看」→ 关闭。 */
    fun show() = setVisible(true)
}

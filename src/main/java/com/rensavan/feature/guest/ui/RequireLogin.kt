package com.rensavan.feature.guest.ui

/**
 * 游客守卫便捷函数：
 * 非游客直接执行 [action]；游客调用 [onNeedLogin]（配合 [rememberGuestLoginPrompt]
 * 的 show() 弹「先登录才能继续」）。让受限触发点一行接入：
 * `requireLogin(isGuest, onNeedLogin = { loginPrompt.show() }) { doHeavyAction() }`。
 */
fun requireLogin(isGuest: Boolean, onNeedLogin: () -> Unit, action: () -> Unit) {
    // Exactly one callback runs, synchronously, on the caller's thread.
    if (!isGuest) action() else onNeedLogin()
}

/*
 * One-off auth flow events. Only profile setup carries data (the VerifyLevel), and only toasts
 * carry text; the other events are singletons.
 */
package com.rensavan.feature.auth.ui

import com.rensavan.feature.auth.data.model.VerifyLevel

/** 登录流程的一次性事件（导航 / 提示），由各登录屏收取后自行导航。 */
sealed interface AuthEvent {
    data object NavToSmsVerify : AuthEvent
    /** 新用户（L0）去填写资料。 */
    data class NavToProfileSetup(val verifyLevel: VerifyLevel) : AuthEvent
    data object NavToMain : AuthEvent
    /** 游客进入主界面。 */
    data object NavToGuestMain : AuthEvent
    data object NavToLogin : AuthEvent
    data class ShowToast(val message: String) : AuthEvent
}

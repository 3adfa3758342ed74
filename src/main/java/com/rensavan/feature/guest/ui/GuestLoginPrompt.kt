/*
 * Two guest-restriction composables: rememberGuestLoginPrompt keeps a remembered visibility flag,
 * draws the login modal while it is true and returns a state object whose setter flips that flag;
 * GuestLockedTab centres an empty state whose action calls onLogin.
 */
package com.rensavan.feature.guest.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbModal

/**
 * 记住「先登录才能继续」弹窗的显示状态；可见时渲染弹窗。
 * 「去登录」跳转 auth/login 并清掉 shell/splash 及其之上的回栈，「再看看」关闭。
 */
@Composable
fun rememberGuestLoginPrompt(navController: NavController): GuestLoginPromptState {
    var visible by remember { mutableStateOf(false) }
    if (visible) {
        SbModal(
            "先登录才能继续",
            "该功能需要登录账号后才能使用，去登录看看吧",
            ModalAction("去登录", {
                visible = false
                navController.navigate("auth/login") {
                    // With inclusive = true, shell/splash itself is popped along with everything
                    // above it, so pressing back from login does not return there.
                    popUpTo("shell/splash") { inclusive = true }
                }
            }),
            ModalAction("再看看", { visible = false }),
            onDismiss = { visible = false },
        )
    }
    // The state object is remembered once and holds only the setter, so it stays the same object
    // across recompositions while show() still sets this visible flag.
    return remember { GuestLoginPromptState { visible = it } }
}

/**
 * 游客态底部 Tab 锁定页：
 * 居中空状态，主按钮「去登录」触发 onLogin。
 */
@Composable
fun GuestLockedTab(title: String, description: String, onLogin: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        SbEmptyState(
            title = title,
            body = description,
            actionLabel = "去登录",
            onAction = onLogin,
        )
    }
}

/*
 * Applies one-shot AuthEvents as side effects: it either navigates or writes the message into the
 * caller's toast state. Any other event is ignored.
 */
package com.rensavan.feature.auth.profile

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.rensavan.feature.auth.ui.AuthEvent

/** 一次性事件处理：NavToMain→进入主页并把登录页移出返回栈；ShowToast→显示提示文案。 */
internal class ProfileSetupEventHandler(
    private val navController: NavController,
    private val toastMsg: MutableState<String?>,
) {
    suspend fun handle(event: AuthEvent) {
        if (event == AuthEvent.NavToMain) {
            // inclusive also pops the auth/login entry itself, so Back cannot return to it.
            navController.navigate("main") { popUpTo("auth/login") { inclusive = true } }
        } else if (event is AuthEvent.ShowToast) {
            toastMsg.value = event.message
        }
    }
}

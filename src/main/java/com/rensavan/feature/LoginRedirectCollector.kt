/*
 * Every emission navigates to login and pops through splash inclusively, the same navigation
 * ErrorEventCollector uses for the Auth target.
 */
package com.rensavan.feature

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/** 收到事件时清栈跳转登录页的内部收集器。*/
internal class LoginRedirectCollector(
    private val nav: NavHostController,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        nav.navigate("auth/login") {
            popUpTo("shell/splash") { inclusive = true }
        }
    }
}

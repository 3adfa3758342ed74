/*
 * Shows the messages tab: guests get a locked placeholder whose login action opens the login
 * prompt, while signed-in users get the conversations screen, which uses the given navigation
 * controller.
 */
package com.rensavan.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rensavan.feature.guest.ui.GuestLockedTab
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.im.conversations.ConversationsScreen

internal class ConversationsLambda(
    private val isGuest: Boolean,
    private val loginPrompt: GuestLoginPromptState,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        if (isGuest) {
            GuestLockedTab(
                title = "登录后查看消息",
                description = "登录后即可查看你的聊天与活动群消息",
                onLogin = remember(loginPrompt) {
                    // The callback is remembered per prompt state, so recomposition reuses it
                    // until a different prompt state is passed in.
                    ShowLoginPromptRef1(
                        loginPrompt,
                    )
                },
            )
        } else {
            ConversationsScreen(
                navController = nav,
            )
        }
    }
}

/*
 * Registers the messaging screens in a navigation graph: a conversation list and a chat screen
 * opened by conversation id, with optional extra parameters.
 */
package com.rensavan.feature.im

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.im.chat.ChatScreen
import com.rensavan.feature.im.conversations.ConversationsScreen

fun NavGraphBuilder.imNavGraph(navController: NavController) {
    composable("im/conversations") {
        ConversationsScreen(navController)
    }

    // Only conversationId is required in the path. The query arguments fall back to null, 0L and
    // false when omitted, so "im/chat/abc" alone still matches.
    composable(
        route = "im/chat/{conversationId}?appStatus={appStatus}&appExpiresAt={appExpiresAt}&female={female}",
        arguments = listOf(
            navArgument("conversationId") { type = NavType.StringType },
            navArgument("appStatus") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("appExpiresAt") { type = NavType.LongType; defaultValue = 0L },
            navArgument("female") { type = NavType.BoolType; defaultValue = false }
        )
    ) {
        // No route arguments are passed here; ChatScreen gets only the controller.
        ChatScreen(navController)
    }
}

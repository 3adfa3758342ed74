/*
 * Registers the invite hub destination and turns each of its callbacks into a navigation call with
 * a built route string. The box query argument defaults to "received". Detail navigation assembles
 * an applications route with optional parameters. openChat builds the chat route, adding
 * application state only when it is known.
 */
package com.rensavan.feature.invite

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.application.hexEncodeForNav
import com.rensavan.feature.common.nav.popBackStackSafely

fun NavGraphBuilder.inviteNavGraph(nav: NavController) {
    composable(
        route = "invite/hub?box={box}",
        arguments = listOf(
            navArgument("box") {
                type = NavType.StringType
                defaultValue = "received"
            }
        )
    ) { entry ->
        val boxArg = entry.arguments?.getString("box")
        // Only the exact string "sent" opens SENT; a missing, default or any other value opens
        // RECEIVED.
        val initialBox = if (boxArg == "sent") InviteBox.SENT else InviteBox.RECEIVED
        InviteHubScreen(
            initialBox = initialBox,
            onBack = { popBackStackSafely(nav) },
            onOpenChat = nav::openChat,
            onOpenInviteDetail = { id, maleUid, createdAt, suggestedTextId, note ->
                val route = buildString {
                    // maleUid and createdAt are inserted as they are, while suggestedTextId is
                    // appended only when non-null.
                    append("applications/detail/$id?maleUid=$maleUid&createdAt=$createdAt")
                    if (suggestedTextId != null) append("&suggestedTextId=$suggestedTextId")
                    // note 为用户自由文本，先编成纯 ASCII 十六进制再放进路由
                    if (!note.isNullOrBlank()) append("&note=${hexEncodeForNav(note)}")
                }
                nav.navigate(route)
            },
            onOpenFilter = { nav.navigate("match/filter") },
            onOpenVerify = { nav.navigate("kyc/verify") },
            onOpenRoute = { routeId -> nav.navigate("routes/$routeId/detail") },
            onOpenVenue = { venueId -> nav.navigate("venues/detail/$venueId") }
        )
    }
}

/** Opens the chat of [conversationId] with the application state it was entered with. */
fun NavController.openChat(conversationId: String, appStatus: String?, appExpiresAt: Long?) {
    // appExpiresAt is sent only alongside appStatus. For example, status "ACTIVE" with 1700 gives
    // "im/chat/c1?appStatus=ACTIVE&appExpiresAt=1700", while a null status drops both, even if an
    // expiry is given.
    val query = if (appStatus != null) {
        val expPart = if (appExpiresAt != null) "&appExpiresAt=$appExpiresAt" else ""
        "?appStatus=$appStatus$expPart"
    } else {
        ""
    }
    navigate("im/chat/$conversationId$query")
}

/*
 * Registers the activity feature's destinations on a Navigation Compose graph, mapping each route
 * string to a screen and turning screen callbacks into calls on the shared NavController. Path and
 * query arguments are read from each back stack entry's bundle and passed to the screens directly
 * or, for editing, into a Koin-built view model. The isGuest flag is used only by the list screen,
 * where the compose and routes actions call onNeedLogin instead of navigating. Routes under
 * activityPaid cover the paid-activity screens, reached from the mine screen or by routes the
 * screens build themselves.
 */
package com.rensavan.feature.activity

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.activity.chat.ActivityChatScreen
import com.rensavan.feature.activity.compose.ActivityComposeScreen
import com.rensavan.feature.activity.compose.ActivityComposeViewModel
import com.rensavan.feature.activity.compose.intro.IntroEditorScreen
import com.rensavan.feature.activity.detail.ActivityDetailScreen
import com.rensavan.feature.activity.leader.LeaderApplyScreen
import com.rensavan.feature.activity.list.ActivityListScreen
import com.rensavan.feature.activity.mine.MyActivitiesScreen
import com.rensavan.feature.activity.paid.income.ActivityIncomeScreen
import com.rensavan.feature.activity.paid.manage.SignupManageScreen
import com.rensavan.feature.activity.paid.order.ActivityOrderDetailScreen
import com.rensavan.feature.activity.paid.payout.PayoutBindScreen
import com.rensavan.feature.activity.paid.result.ActivityPaidResultScreen
import com.rensavan.feature.activity.review.ActivityReviewScreen
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.common.nav.popBackStackSafely
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Every callback below navigates through nav, so it must be the controller that hosts this graph.
 */
fun NavGraphBuilder.activityNavGraph(
    nav: NavController,
    isGuest: Boolean,
    onNeedLogin: () -> Unit,
) {
    composable(
        route = "activities/list?sport={sport}",
        arguments = listOf(
            navArgument("sport") {
                // Nullable with a null default makes the query optional: "activities/list" alone
                // matches, and sport reaches ActivityListScreen as null.
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
        ),
    ) { entry ->
        ActivityListScreen(
            onOpenDetail = { id, title -> nav.navigate("activities/$id/detail?title=$title") },
            onCompose = {
                if (!isGuest) nav.navigate("activities/compose") else onNeedLogin()
            },
            onRoutes = {
                if (!isGuest) nav.navigate("routes/list") else onNeedLogin()
            },
            sport = entry.arguments?.getString("sport"),
            onBack = { popBackStackSafely(nav) },
        )
    }

    // Callers build this route by interpolating id and title, so id "42" with title "Run" gives
    // "activities/42/detail?title=Run"; neither argument is read in this block, since
    // ActivityDetailScreen receives only the controller.
    composable(
        route = "activities/{activityId}/detail?title={title}",
        arguments = listOf(
            navArgument("activityId") { type = NavType.StringType },
            navArgument("title") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
        ),
    ) { ActivityDetailScreen(nav) }

    // No id here, so ActivityComposeScreen uses its own view model, unlike the edit route below,
    // which supplies one built with an id.
    composable("activities/compose") { ActivityComposeScreen(nav) }
    composable(
        route = "activities/{activityId}/edit",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { entry ->
        // Editing reuses the compose screen, with the activity id handed to its view model.
        val vm = koinViewModel<ActivityComposeViewModel> {
            // The route only matches when the activityId segment is present, so the non-null
            // assertions hold for entries reached through this route.
            parametersOf(entry.arguments!!.getString("activityId")!!)
        }
        ActivityComposeScreen(nav, vm = vm)
    }
    composable(
        route = "activities/{activityId}/chat",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { ActivityChatScreen(nav) }
    // Manage and income open paid routes through navigateSafely, while detail and review call
    // nav.navigate directly.
    composable("activities/mine") {
        MyActivitiesScreen(
            onOpenDetail = { id, title -> nav.navigate("activities/$id/detail?title=$title") },
            onBack = { popBackStackSafely(nav) },
            onOpenManage = { id ->
                navigateSafely(nav, "activityPaid/$id/manage")
            },
            onOpenIncome = { id ->
                navigateSafely(nav, "activityPaid/$id/income")
            },
            onOpenReview = { id -> nav.navigate("activities/$id/review") },
        )
    }
    composable("activities/leader/apply") {
        LeaderApplyScreen(onBack = { popBackStackSafely(nav) })
    }
    composable(
        route = "activities/{activityId}/review",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { entry ->
        val activityId = entry.arguments!!.getString("activityId")!!
        // onDone pops this screen, returning to whichever destination opened the review.
        ActivityReviewScreen(
            activityId = activityId,
            onDone = { popBackStackSafely(nav) },
        )
    }

    // Paid-activity composables.
    composable(
        route = "activityPaid/{activityId}/result",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { entry ->
        val activityId = entry.arguments!!.getString("activityId")!!
        ActivityPaidResultScreen(nav = nav, activityId = activityId)
    }
    // These two routes take no arguments, and their screens receive only the controller.
    composable("activityPaid/compose/intro") { IntroEditorScreen(nav) }
    composable("activityPaid/payout/bind") { PayoutBindScreen(nav) }
    // The manage and income routes are reached from the mine screen's onOpenManage and
    // onOpenIncome with the same activity id.
    composable(
        route = "activityPaid/{activityId}/manage",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { entry ->
        val activityId = entry.arguments!!.getString("activityId")!!
        SignupManageScreen(nav = nav, activityId = activityId)
    }
    composable(
        route = "activityPaid/{activityId}/income",
        arguments = listOf(navArgument("activityId") { type = NavType.StringType }),
    ) { entry ->
        val activityId = entry.arguments!!.getString("activityId")!!
        ActivityIncomeScreen(nav = nav, activityId = activityId)
    }
    composable(
        route = "activityPaid/orders/{orderId}/detail?sport={sport}",
        arguments = listOf(
            navArgument("orderId") { type = NavType.StringType },
            navArgument("sport") {
                // As with the list route, the sport query is optional and arrives as null when
                // omitted.
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
        ),
    ) { entry ->
        val orderId = entry.arguments!!.getString("orderId")!!
        // The elvis turns a missing sport into an empty string, so "activityPaid/orders/7/detail"
        // gives orderId "7" and sport "", and the screen always receives a non-null String.
        ActivityOrderDetailScreen(
            nav = nav,
            orderId = orderId,
            sport = entry.arguments?.getString("sport") ?: "",
        )
    }
}

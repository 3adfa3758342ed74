/*
 * Registers the coach feature's screens as destinations on a navigation graph, keyed by route
 * strings under "coaches/". Some routes carry string path arguments. Their handlers read those
 * arguments from the back stack entry and pass them to the screen. Other screens get only the
 * NavController and navigate for themselves. The earnings and review screens leave by popping the
 * back stack through popBackStackSafely.
 */
package com.rensavan.feature.coach

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.rensavan.feature.coach.apply.CoachApplyScreen
import com.rensavan.feature.coach.booking.order.MockPayScreen
import com.rensavan.feature.coach.booking.order.MyCoachOrdersScreen
import com.rensavan.feature.coach.booking.request.CoachRequestInboxScreen
import com.rensavan.feature.coach.booking.request.RequestCustomScreen
import com.rensavan.feature.coach.booking.schedule.CoachScheduleScreen
import com.rensavan.feature.coach.detail.CoachDetailScreen
import com.rensavan.feature.coach.list.CoachListScreen
import com.rensavan.feature.coach.review.CoachReviewScreen
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.seller.earnings.CoachEarningsScreen

fun NavGraphBuilder.coachNavGraph(nav: NavController) {
    composable("coaches/list") {
        CoachListScreen(
            onOpenDetail = { coachId -> nav.navigate("coaches/$coachId/detail") },
        )
    }
    composable("coaches/apply") { CoachApplyScreen(nav) }
    composable("coaches/earnings") {
        CoachEarningsScreen(onBack = { popBackStackSafely(nav) })
    }
    // The coachId argument is declared here but not read in this handler; CoachDetailScreen gets
    // only nav.
    composable(
        "coaches/{coachId}/detail",
        arguments = listOf(navArgument("coachId") { type = NavType.StringType })
    ) { CoachDetailScreen(nav) }

    composable(
        "coaches/{orderId}/mock-pay/{paymentTxnId}",
        arguments = listOf(
            navArgument("orderId") { type = NavType.StringType },
            navArgument("paymentTxnId") { type = NavType.StringType }
        )
    ) { backStack ->
        val orderId = backStack.arguments?.getString("orderId")
            ?: return@composable
        val paymentTxnId = backStack.arguments?.getString("paymentTxnId")
            ?: return@composable
        MockPayScreen(nav, orderId, paymentTxnId)
    }

    composable("coaches/orders") { MyCoachOrdersScreen(nav) }
    composable("coaches/schedule") { CoachScheduleScreen(nav) }

    composable(
        "coaches/{coachId}/request",
        arguments = listOf(navArgument("coachId") { type = NavType.StringType })
    ) { backStack ->
        val coachId = backStack.arguments?.getString("coachId") ?: return@composable
        RequestCustomScreen(nav, coachId)
    }
    composable("coaches/requests-inbox") { CoachRequestInboxScreen(nav) }

    composable(
        "coaches/review/{orderId}",
        arguments = listOf(navArgument("orderId") { type = NavType.StringType })
    ) { backStack ->
        val orderId = backStack.arguments?.getString("orderId") ?: return@composable
        // onDone pops back to the previous entry rather than navigating to a named route.
        CoachReviewScreen(
            orderId = orderId,
            onDone = { popBackStackSafely(nav) }
        )
    }
}

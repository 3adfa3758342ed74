/*
 * Registers the venue feature's destinations on a navigation graph: the list, the owner's venues,
 * the create and edit forms, a mock payment step, the order list, the detail page and three
 * operating screens for each venue. Routes link to each other by string. The list opens detail
 * through "venues/detail/{id}", and the owner's list opens either the compose route or the edit
 * route. Each destination with a required path argument reads it from the back-stack entry and
 * renders nothing if it is missing.
 */
package com.rensavan.feature.venue

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.venue.booking.order.MyVenueOrdersScreen
import com.rensavan.feature.venue.booking.order.VenueMockPayScreen
import com.rensavan.feature.venue.detail.VenueDetailScreen
import com.rensavan.feature.venue.list.VenueListScreen
import com.rensavan.feature.venue.manage.MyVenuesScreen
import com.rensavan.feature.venue.manage.VenueComposeScreen
import com.rensavan.feature.venue.operate.courts.VenueCourtManageScreen
import com.rensavan.feature.venue.operate.grid.VenueGridManageScreen
import com.rensavan.feature.venue.operate.pricing.VenuePriceRuleScreen

/**
 * Called while the host builds its graph; nav is the single controller that every screen here uses
 * for forward and back navigation.
 */
fun NavGraphBuilder.venueNavGraph(nav: NavController) {
    // The sport query argument is nullable with a null default, so "venues" alone matches with
    // sport null, while "venues?sport=x" passes x to the list.
    composable(
        route = "venues?sport={sport}",
        arguments = listOf(navArgument("sport") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) { entry ->
        VenueListScreen(
            onOpenDetail = remember(nav) { { nav.navigate("venues/detail/$it") } },
            sport = entry.arguments?.getString("sport"),
        )
    }
    composable("venues/mine") {
        // onCompose is wrapped in remember keyed on nav, so the lambda instance stays the same
        // across recompositions while the controller is unchanged.
        MyVenuesScreen(
            navController = nav,
            // venueId 非空走 edit，null 走新建 compose。
            onCompose = remember(nav) { { venueId -> if (venueId == null) nav.navigate("venues/compose") else nav.navigate("venues/$venueId/edit") } },
        )
    }
    // Shares VenueComposeScreen with the edit route below; passing a null venueId selects creation
    // instead of editing.
    composable("venues/compose") {
        VenueComposeScreen(navController = nav, venueId = null)
    }
    // Both refund arguments are query parameters with declared defaults, so a route built with
    // only orderId and paymentTxnId still matches and yields 24 and 50.
    composable(
        "venue-mock-pay/{orderId}/{paymentTxnId}?refundFullHours={refundFullHours}&refundPartialPct={refundPartialPct}",
        arguments = listOf(
            navArgument("orderId") { type = NavType.StringType },
            navArgument("paymentTxnId") { type = NavType.StringType },
            navArgument("refundFullHours") { type = NavType.IntType; defaultValue = 24 },
            navArgument("refundPartialPct") { type = NavType.IntType; defaultValue = 50 },
        ),
    ) { entry ->
        val orderId = entry.arguments?.getString("orderId") ?: return@composable
        val paymentTxnId = entry.arguments?.getString("paymentTxnId") ?: return@composable
        // 退款档位缺省为 24 小时 / 50%
        val refundFullHours = entry.arguments?.getInt("refundFullHours") ?: 24
        // Bundle.getInt returns 0, not null, for a missing key, so this elvis fallback applies
        // only when the arguments bundle itself is null; the usual defaults come from the
        // navArgument declarations.
        val refundPartialPct = entry.arguments?.getInt("refundPartialPct") ?: 50
        VenueMockPayScreen(
            nav = nav,
            orderId = orderId,
            paymentTxnId = paymentTxnId,
            refundFullHours = refundFullHours,
            refundPartialPct = refundPartialPct,
        )
    }
    composable("venue-orders") {
        MyVenueOrdersScreen(navController = nav)
    }
    composable(
        route = "venues/detail/{venueId}",
        arguments = listOf(navArgument("venueId") { type = NavType.StringType }),
    ) { entry ->
        val venueId = entry.arguments?.getString("venueId") ?: return@composable
        VenueDetailScreen(nav, venueId)
    }
    composable(
        "venues/{venueId}/edit",
        arguments = listOf(navArgument("venueId") { type = NavType.StringType }),
    ) { entry ->
        val venueId = entry.arguments?.getString("venueId") ?: return@composable
        VenueComposeScreen(nav, venueId)
    }
    // The three operate routes share the "venues/{venueId}" prefix, and each returns with
    // popBackStackSafely rather than navigating to a fixed route.
    composable(
        "venues/{venueId}/operate/courts",
        arguments = listOf(navArgument("venueId") { type = NavType.StringType }),
    ) { entry ->
        val vid = entry.arguments?.getString("venueId") ?: return@composable
        VenueCourtManageScreen(vid, onBack = remember(nav) { { nav.popBackStackSafely() } })
    }
    composable(
        "venues/{venueId}/operate/pricing",
        arguments = listOf(navArgument("venueId") { type = NavType.StringType }),
    ) { entry ->
        val vid = entry.arguments?.getString("venueId") ?: return@composable
        VenuePriceRuleScreen(vid, onBack = remember(nav) { { nav.popBackStackSafely() } })
    }
    composable(
        "venues/{venueId}/operate/grid",
        arguments = listOf(navArgument("venueId") { type = NavType.StringType }),
    ) { entry ->
        val vid = entry.arguments?.getString("venueId") ?: return@composable
        VenueGridManageScreen(vid, onBack = remember(nav) { { nav.popBackStackSafely() } })
    }
}

/*
 * Shows the order detail screen for the entry's orderId argument, with a back action that pops the
 * navigation stack.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.venue.operate.orders.VenueOwnerOrderDetailScreen

@Suppress("FunctionName")
@Composable
internal fun AnimatedContentScope.OrderDetailContent(
    nav: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // A missing orderId makes the composable return early and draw nothing.
    val orderId = backStackEntry.arguments?.getString("orderId") ?: return
    // Keyed on nav, this lambda stays the same instance across recompositions.
    val onBack: () -> Unit = remember(nav) { { popBackStackSafely(nav) } }
    VenueOwnerOrderDetailScreen(orderId = orderId, onBack = onBack)
}

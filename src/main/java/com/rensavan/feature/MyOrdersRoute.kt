/*
 * Renders the my-orders screen as a navigation destination and passes it the shared nav
 * controller; the back-stack entry goes unused.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.profile.orders.MyOrdersScreen

internal class MyOrdersRoute(
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        MyOrdersScreen(nav)
    }
}

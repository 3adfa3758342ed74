/*
 * Composable route that renders VenueAccountSettingsScreen and wires its three callbacks to
 * navigation: back, logout to the login route, and settlement to the venue earnings route.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.venue.account.VenueAccountSettingsScreen

internal class VenueAccountSettingsRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                        val onBack: () -> Unit = remember(nav) { { popBackStackSafely(nav) } }
                        // After logout the login route opens with popUpTo on the splash route,
                        // inclusive, which is the same pop rule the splash targets use.
                        val onLogin: () -> Unit = remember(nav) { { nav.navigate("auth/login") { popUpTo("shell/splash") { inclusive = true } } } }
                        // Earnings is pushed without popping anything, so back from it returns
                        // here.
                        val onEarnings: () -> Unit = remember(nav) { { nav.navigate("venue/earnings") } }
                        VenueAccountSettingsScreen(
                            onBack = onBack,
                            onLoggedOut = onLogin,
                            onSettlement = onEarnings,
                        )
    }
}

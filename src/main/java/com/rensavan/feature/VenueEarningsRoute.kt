/*
 * Composable route rendering VenueEarningsScreen, whose only callback, back, is a remembered
 * lambda that calls popBackStackSafely with the nav controller.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.seller.earnings.VenueEarningsScreen

internal class VenueEarningsRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                        // Keying remember on nav gives the screen one stable back callback until
                        // the controller instance changes.
                        val onBack: () -> Unit = remember(nav) { { popBackStackSafely(nav) } }
                        VenueEarningsScreen(onBack = onBack)
    }
}

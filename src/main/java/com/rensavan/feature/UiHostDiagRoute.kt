/*
 * Composable route for the UiHostDiag destination, which renders UiHostDiagScreen with a back
 * handler.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.uihost.UiHostDiagScreen

internal class UiHostDiagRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                        // The back lambda is remembered per nav controller, so the screen receives
                        // a stable callback across recompositions; it calls popBackStackSafely on
                        // nav.
                        val onBack: () -> Unit = remember(nav) { { nav.popBackStackSafely() } }
                        UiHostDiagScreen(onBackClick = onBack)
    }
}

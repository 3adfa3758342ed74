/*
 * Hosts the venue scaffold and supplies its switch back to personal mode, which saves the mode and
 * swaps the venue stack for main.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.core.data.mode.AppMode
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.feature.shell.venue.VenueScaffold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VenueScaffoldRoute(
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val appModeStore: AppModeStore,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        VenueScaffold(
            nav,
            onSwitchToPersonal =
                remember(scope, appModeStore, nav) {
                    {
                        // This is launched without waiting, so the mode may still be saving when
                        // navigation to main happens.
                        scope.launch { appModeStore.set(AppMode.PERSONAL) }
                        nav.navigate("main") {
                            // Pops venue/main and everything above it, so main replaces the venue
                            // screens instead of being stacked on top of them.
                            popUpTo("venue/main") { inclusive = true }
                        }
                    }
                },
        )
    }
}

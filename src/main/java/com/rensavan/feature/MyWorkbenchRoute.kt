/*
 * Hosts the workbench screen and supplies its switch into venue mode, which saves the mode and
 * replaces the personal navigation stack with the venue one.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.core.data.mode.AppMode
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.feature.profile.workbench.MyWorkbenchScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MyWorkbenchRoute(
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val appModeStore: AppModeStore,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        MyWorkbenchScreen(
            nav,
            onEnterOperateMode =
                remember(scope, appModeStore, nav) {
                    {
                        // The mode write runs asynchronously in scope, so the navigation below
                        // goes ahead without waiting for it to finish.
                        scope.launch { appModeStore.set(AppMode.VENUE) }
                        nav.navigate("venue/main") {
                            // Clears main and every entry above it, so pressing back from
                            // venue/main cannot reach those personal screens.
                            popUpTo("main") { inclusive = true }
                        }
                    }
                },
        )
    }
}

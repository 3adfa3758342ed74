/*
 * Shows the venue dynamic compose screen for the entry's venueId argument, finishing by popping
 * the navigation stack.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.venue.dynamic.compose.VenueDynamicComposeScreen

/** 场馆动态 compose 主体。 */
@Suppress("FunctionName")
@Composable
internal fun AnimatedContentScope.VenueDynamicContent(
    nav: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Without a venueId the composable returns early and renders nothing.
    val venueId = backStackEntry.arguments?.getString("venueId") ?: return
    // Remembered per controller, so the screen gets a stable onDone lambda.
    val onBack: () -> Unit = remember(nav) { { popBackStackSafely(nav) } }
    VenueDynamicComposeScreen(venueId = venueId, onDone = onBack)
}

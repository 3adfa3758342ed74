package com.rensavan.feature.common.nav

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/**
 * Android implementation that forwards to the AndroidX [BackHandler].
 */
@Composable
fun PlatformBackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // While enabled is false, back events are not intercepted here.
    BackHandler(enabled = enabled, onBack = onBack)
}

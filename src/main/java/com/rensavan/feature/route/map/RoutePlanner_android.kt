/*
 * Gives Compose code an AndroidRoutePlanner tied to the current context, created once and kept
 * across recompositions.
 */
package com.rensavan.feature.route.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberRoutePlanner(): RoutePlanner {
    val context = LocalContext.current
    return remember { AndroidRoutePlanner(context) }
}

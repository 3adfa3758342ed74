/*
 * Holds one composable lambda in a singleton object, so every caller gets the same instance; it
 * draws a 16 dp filled close icon tinted with the neutral surface color and gives it a content
 * description.
 */
package com.rensavan.feature.venue.dynamic.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors

internal object ComposableSingletonsVenueDynamicComposeScreenKt {

    // Close icon shown on an image thumbnail to remove it
    internal val `lambda$777636897`: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = "移除图片",
            modifier = Modifier.size(16.dp),
            tint = SbColors.Neutral.surface,
        )
    }
}

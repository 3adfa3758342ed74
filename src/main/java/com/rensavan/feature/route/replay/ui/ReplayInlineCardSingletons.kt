package com.rensavan.feature.route.replay.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors

/**
 * Hoisted static @Composable sub-lambda for [ReplayInlineCard]. A top-level `val`
 * keeps the slot identity stable across parent-driven recompositions.
 */
internal object ReplayInlineCardSingletons {

    /** Fullscreen icon for the fullscreen-replay button, tinted with `SbColors.Neutral.ink`. */
    val fullscreenIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Fullscreen,
            contentDescription = "全屏回放",
            tint = SbColors.Neutral.ink,
        )
    }
}

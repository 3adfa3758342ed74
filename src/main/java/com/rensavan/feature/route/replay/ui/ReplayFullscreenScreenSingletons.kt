package com.rensavan.feature.route.replay.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors

/**
 * Hoisted static @Composable sub-lambdas for [ReplayFullscreenScreen]. A top-level
 * `val` is created once, so every recomposition reuses the same lambda instance.
 */
internal object ReplayFullscreenScreenSingletons {

    /** Replay icon with the default tint. */
    val replayIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Replay, contentDescription = "重播")
    }

    /** Back-arrow icon tinted with `SbColors.Neutral.ink`. */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = SbColors.Neutral.ink,
        )
    }
}

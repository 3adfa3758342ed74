package com.rensavan.feature.route.replay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.playbackDurationMs

/**
 * Progress is clamped to 0..1, speed to at least 1, result to at least 1 ms; e.g. progress 0.25,
 * 8000 ms, speed 2 gives 3000.
 */
internal fun remainingDurationMs(progress: Float, playbackMs: Long, speed: Int): Long =
    (((1f - progress.coerceIn(0f, 1f)) * playbackMs) / speed.coerceAtLeast(1).toFloat())
        .toLong()
        .coerceAtLeast(1L)

/**
 * 记住一个随 [data] 重建的回放播放器（从 [initialProgress] 起）：[autoPlay] 时自动开播，离开组合时暂停。
 */
@Composable
internal fun rememberReplayPlayer(
    data: ReplayData,
    autoPlay: Boolean,
    initialProgress: Float = 0f,
): ReplayPlayer {
    val scope = rememberCoroutineScope()
    // Keyed on data only: a new initialProgress alone does not rebuild the player.
    val player = remember(data) {
        ReplayPlayer(scope, playbackDurationMs(data.maxDistanceM), initialProgress)
    }
    LaunchedEffect(player) {
        if (autoPlay) player.play()
    }
    DisposableEffect(player) { onDispose { player.pause() } }
    return player
}

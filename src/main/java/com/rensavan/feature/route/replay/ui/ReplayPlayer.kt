/*
 * Animates a replay progress value from its current point to 1 at a linear rate, with the
 * remaining duration derived from playbackMs and the current speed. Each command (play, pause,
 * replay, seek, toggleSpeed) cancels the single stored job before acting, so at most one animation
 * coroutine runs on the shared scope. rememberReplayPlayer creates one player per ReplayData,
 * starts it when autoPlay is set, and pauses it when it leaves composition.
 */
package com.rensavan.feature.route.replay.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.playbackDurationMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Drives the replay progress from 0 to 1 over [playbackMs], scaled by [speed].
 */
internal class ReplayPlayer(
    private val scope: CoroutineScope,
    val playbackMs: Long,
    initialProgress: Float = 0f,
) {
    val progress: Animatable<Float, AnimationVector1D> = Animatable(initialProgress.coerceIn(0f, 1f))
    /**
     * Compose state, so readers recompose. runAnimation clears it only when the animation
     * finishes, and the commands set it themselves.
     */
    var playing by mutableStateOf(false)
        private set
    /** 1 = normal, 2 = double speed. */
    var speed by mutableStateOf(1)
        private set

    /**
     * Holds the only running animation coroutine, and each command cancels it first.
     */
    private var job: Job? = null

    private suspend fun runAnimation() {
        val remaining = remainingDurationMs(progress.value, playbackMs, speed).toInt()
        // animateTo suspends until the value reaches 1. If the job is cancelled, it throws, so the
        // line below is skipped and playing keeps whatever the cancelling command set.
        progress.animateTo(1f, animationSpec = tween(durationMillis = remaining, easing = LinearEasing))
        playing = false
    }

    fun play() {
        job?.cancel()
        playing = true
        job = scope.launch {
            // Playing from the end starts over from 0. Otherwise play resumes from the current
            // value.
            if (progress.value >= 1f) progress.snapTo(0f)
            runAnimation()
        }
    }

    fun pause() {
        job?.cancel()
        job = null
        playing = false
    }

    fun replay() {
        job?.cancel()
        playing = true
        job = scope.launch {
            progress.snapTo(0f)
            runAnimation()
        }
    }

    /**
     * Does not change playing. When paused it only moves the value, and when playing it continues
     * from the new point with a freshly computed duration.
     */
    fun seek(p: Float) {
        job?.cancel()
        job = scope.launch {
            progress.snapTo(p.coerceIn(0f, 1f))
            if (playing) runAnimation()
        }
    }

    /**
     * When paused, only the speed changes. The new speed takes effect when the next runAnimation
     * computes its duration.
     */
    fun toggleSpeed() {
        speed = if (speed == 1) 2 else 1
        if (playing) {                       // smoothly continue at the new speed
            job?.cancel()
            job = scope.launch { runAnimation() }
        }
    }
}

/**
 * Example: progress 0.25, playbackMs 8000, speed 2 gives (0.75 × 8000) / 2 = 3000 ms. At progress
 * 1 the result is 0, which is raised to 1 ms, and a speed below 1 is treated as 1.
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
    // Keyed only on data, so a new ReplayData builds a new player, while changes to autoPlay or
    // initialProgress alone do not.
    val player = remember(data) {
        ReplayPlayer(scope, playbackDurationMs(data.maxDistanceM), initialProgress)
    }
    // Keyed on the player, so autoplay starts once for each new player instance.
    LaunchedEffect(player) {
        if (autoPlay) player.play()
    }
    // Runs when the caller leaves composition or the player is replaced, cancelling the old
    // player's job.
    DisposableEffect(player) { onDispose { player.pause() } }
    return player
}

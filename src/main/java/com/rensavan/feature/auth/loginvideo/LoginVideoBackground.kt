package com.rensavan.feature.auth.loginvideo

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.rensavan.design.SbColors
import org.koin.compose.koinInject

/**
 * Paints the ambient, looping login video as a full-size backdrop.
 *
 * Playback is gated on reduce-motion, low-RAM hardware, a failed player and
 * the viewport size, and the player only runs while the lifecycle is at least
 * STARTED. A scrim in the neutral background colour fades out once the first
 * frame has rendered.
 */
@Composable
fun LoginVideoBackground(modifier: Modifier = Modifier) {
    val repository =
        koinInject<LoginVideoRepository>()
    val ready by repository.ready.collectAsState()
    val playerFailed by repository.playerFailed.collectAsState()

    // Refresh the cached reel on appearance.
    LaunchedEffect(repository) { repository.refresh() }

    val reduceMotion = rememberReduceMotion()
    val lowRam = rememberIsLowRamDevice()
    // Pause the reel whenever the lifecycle drops below STARTED.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    // STARTED rather than RESUMED keeps the reel playing while the screen is visible but not
    // focused.
    val resumed = lifecycleState.isAtLeast(Lifecycle.State.STARTED)

    BoxWithConstraints(modifier.fillMaxSize()) {
        // A local copy is needed because a delegated state property can't be smart-cast to
        // non-null.
        val reel = ready
        val sceneVisible = shouldPlayLoginVideo(
                reel != null,
                constraints.maxWidth,
                constraints.maxHeight,
                reduceMotion,
                lowRam,
                playerFailed,
            )

        // Reinicia firstFrameRendered sempre que o arquivo do vídeo muda.
        val lastBlackPath = reel?.path
        val firstFrameRendered = remember(lastBlackPath) { mutableStateOf(false) }
        // Sem vídeo tocando ou antes do primeiro frame, o overlay fica opaco.
        val loginVideoOverlayRawAlpha = if (sceneVisible &&
                firstFrameRendered.value &&
                reel != null
            ) {
            loginVideoScrimAlpha(reel.opacity)
        } else {
            1f
        }

        // Fade do overlay em 600ms.
        val loginVideoOverlayAlpha by animateFloatAsState(
                targetValue = loginVideoOverlayRawAlpha,
                animationSpec = tween(durationMillis = 600),
                label = "loginVideoScrim",
            )

        // O vídeo continua montado até o overlay voltar a ficar opaco.
        val videoMounted = reel != null &&
            (sceneVisible || loginVideoOverlayAlpha < 0.999f)

        // Resetting only on unmount means a remount, after the scrim is opaque again, holds the
        // scrim opaque until the new player reports a frame.
        LaunchedEffect(videoMounted) {
            if (!videoMounted) {
                // Vídeo desmontado → firstFrameRendered volta a false.
                firstFrameRendered.value = false
            }
        }

        // reel is checked again because the Boolean videoMounted doesn't give the compiler a smart
        // cast.
        if (videoMounted && reel != null) {
            // `key(path)` recria o player quando o arquivo muda.
            key(reel.path) {
                val videoPath = reel.path
                // Pausing for lifecycle keeps the player mounted; only sceneVisible or the scrim
                // fade decides unmounting.
                val videoPlaying = sceneVisible && resumed
                // firstFrameRendered is recreated for each path, so the callback is keyed on it to
                // always flip the current state object.
                val videoOnFirstFrame = remember(firstFrameRendered) {
                    { firstFrameRendered.value = true }
                }
                val videoOnFailure =
                    remember(repository) { { repository.markPlayerFailed() } }
                LoopingBackgroundVideo(
                    videoPath,
                    videoPlaying,
                    videoOnFirstFrame,
                    videoOnFailure,
                    Modifier.fillMaxSize(),
                )
            }
            // Overlay plano na cor de fundo neutra, com a opacidade animada.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(
                            SbColors.Neutral.background
                                .copy(alpha = loginVideoOverlayAlpha),
                        ),
            )
        }
    }
}

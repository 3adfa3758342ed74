/*
 * Plays a local video file as a muted, endlessly repeating background inside Compose, and offers
 * two remembered device checks for reduced motion and low RAM. One player is built per path and
 * released when it leaves composition. A listener on that player reports the first rendered frame
 * and playback errors through the latest callbacks and feeds the video's shape to a zooming aspect
 * frame. A texture view hands its surface to the player, and preparation starts only then, while
 * `playing` only toggles play-when-ready.
 */
package com.rensavan.feature.auth.loginvideo

import android.app.ActivityManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import java.io.File

@Composable
internal fun LoopingBackgroundVideo(
    path: String,
    playing: Boolean,
    onFirstFrame: () -> Unit,
    onError: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // Wrapping the callbacks lets the listener, registered once per player, always call the newest
    // lambdas without being re-added.
    val currentOnFirstFrame by rememberUpdatedState(onFirstFrame)
    val currentOnError by rememberUpdatedState(onError)

    // Muted player that repeats the local file endlessly; rebuilt when the path changes.
    val player = remember(path) {
        ExoPlayer.Builder(context).build().apply {
            setAudioAttributes(AudioAttributes.DEFAULT, false)
            volume = 0f
            repeatMode = Player.REPEAT_MODE_ONE
            setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
        }
    }

    // Keyed only by context, so the frame survives path changes; zoom mode keeps the aspect ratio
    // and fills the bounds, cropping any overflow.
    val aspectFrame = remember(context) {
        AspectRatioFrameLayout(context).apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                currentOnFirstFrame()
            }

            override fun onPlayerError(e: PlaybackException) {
                currentOnError()
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Zero sizes are skipped to avoid dividing by zero; for example 1920 by 1080 with
                // square pixels gives a ratio of about 1.78.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    aspectFrame.setAspectRatio(
                        videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                    )
                }
            }
        }
        player.addListener(listener)
        // When the path changes, the old player is unhooked and released here before the new
        // player's effect runs.
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // Reruns for a new player too, so it inherits the current playing flag.
    LaunchedEffect(player, playing) {
        player.playWhenReady = playing
    }

    AndroidView(
        factory = { factoryContext ->
            val textureView = TextureView(factoryContext)
            aspectFrame.addView(textureView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                // Kept so the Surface wrapping the texture can be released once that texture is
                // destroyed.
                private var surface: Surface? = null

                override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
                    val surface = Surface(st)
                    player.setVideoSurface(surface)
                    this.surface = surface
                    // Prepare only once a surface exists to render into.
                    if (player.playbackState == Player.STATE_IDLE) {
                        player.prepare()
                    }
                }

                override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                    player.clearVideoSurface()
                    surface?.release()
                    surface = null
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true
                }

                override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
            }
            FrameLayout(factoryContext).apply {
                isClickable = false
                isFocusable = false
                keepScreenOn = false
                addView(aspectFrame, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                ))
            }
        },
        modifier = modifier.clipToBounds(),
    )
}

@Composable
internal fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    // Read once per composition lifetime; a later settings change is not picked up.
    return remember {
        // Animations switched off system-wide count as reduced motion; a failed read does not.
        runCatching {
            Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1f) == 0f
        }.getOrDefault(false)
    }
}

@Composable
internal fun rememberIsLowRamDevice(): Boolean {
    val context = LocalContext.current
    // Evaluated only once, like the reduce-motion check above.
    return remember {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service counts as not low-RAM.
        activityManager?.isLowRamDevice == true
    }
}

/*
 * Shows a fixed-height, rounded replay card whose track view and bottom progress bar both read the
 * progress of one player from rememberReplayPlayer. Tapping the track restarts the replay through
 * ReplayPlayer.replay, and the top-right button only forwards to onFullscreen. With autoPlay off,
 * the player starts at 1, so the finished track is shown and nothing plays until the first tap.
 */
package com.rensavan.feature.route.replay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.route.replay.ReplayData

/**
 * Compact inline replay. Tapping the track restarts the replay, the
 * fullscreen button calls [onFullscreen].
 */
@Composable
fun ReplayInlineCard(
    data: ReplayData,
    onFullscreen: () -> Unit,
    modifier: Modifier = Modifier,
    /** When false, the replay starts at the finished track instead of playing. */
    autoPlay: Boolean = true,
) {
    // initialProgress follows autoPlay: 0 when playing from the start, 1 otherwise.
    // rememberReplayPlayer only calls play when autoPlay is true.
    val replayer = rememberReplayPlayer(data, autoPlay = autoPlay, initialProgress = if (autoPlay) 0f else 1f)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp)
            .clip(RoundedCornerShape(SbRadiusGenerated.md)),
    ) {
        // Progress is passed as a lambda, so the Animatable value is read wherever the lambda is
        // invoked, not here. A tap calls replay, which snaps to 0 and plays again even during
        // playback.
        TrackReplayView(
            data,
            Modifier
                .fillMaxSize()
                .clickable { replayer.replay() },
            { replayer.progress.value },
            true,
        )

        // Fullscreen entry button.
        IconButton(
            onClick = onFullscreen,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .size(32.dp)
                .clip(CircleShape)
                .background(Color(0x99FFFFFF)),
        ) {
            // The content description is the accessibility label of the icon-only button.
            Icon(
                imageVector = Icons.Filled.Fullscreen,
                contentDescription = "Vollbild",
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
        }

        // The bar reads the same progress as the track, so the two always agree. A transparent
        // trackColor leaves only the filled part visible over the track view.
        LinearProgressIndicator(
            progress = { replayer.progress.value },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(3.dp),
            color = SbColors.Brand.primary,
            trackColor = Color.Transparent,
        )
    }
}

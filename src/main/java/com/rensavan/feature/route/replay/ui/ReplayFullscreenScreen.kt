/*
 * Shows a fullscreen route replay driven by the view model's state: a spinner while loading, an
 * empty state with retry on failure, and the replay map with controls once data is loaded. A back
 * button sits over every state. The loaded view creates a replay player that starts playing on its
 * own. The map reads the player's progress, and the bottom card's play/pause, replay, slider and
 * speed controls all drive that same player. Tapping a member chip sets a selected user id, which
 * focuses that member on the map and picks whose stats the card shows.
 */
package com.rensavan.feature.route.replay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ReplayMember
import com.rensavan.feature.route.replay.ReplayUiState
import com.rensavan.feature.route.replay.ReplayViewModel
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.formatKm
import com.rensavan.feature.route.replay.formatPace
import org.koin.compose.viewmodel.koinViewModel

/** 全屏轨迹回放。 */
@Composable
fun ReplayFullscreenScreen(
    nav: NavController,
    model: ReplayViewModel = koinViewModel(),
) {
    // Collecting the flow as state makes the screen recompose on each new UI state, so switching
    // between loading, failure and loaded needs no other wiring.
    val state by model.state.collectAsState()
    Box(Modifier.fillMaxSize().background(Color(0xFFFEF8F3))) {
        when (val current = state) {
            ReplayUiState.Loading -> CircularProgressIndicator(color = SbColors.Brand.primary, modifier = Modifier.align(Alignment.Center))
            ReplayUiState.Failed -> Box(Modifier.align(Alignment.Center)) {
                // The retry action calls the model's load again, and the loading and result states
                // then come back through the state flow.
                SbEmptyState(title = "回放加载失败，点击重试", actionLabel = "重试", onAction = model::load)
            }
            is ReplayUiState.Loaded -> FullscreenContent(current.data)
        }
        // The back button is declared after the state content inside the Box, so it is drawn on
        // top of the spinner, the error or the map. Status bar padding keeps it clear of the
        // system bar.
        IconButton(
            onClick = { popBackStackSafely(nav) },
            modifier = Modifier
                .statusBarsPadding()
                .padding(SbSpacingGenerated.sm)
                .clip(CircleShape)
                .background(Color(0xCCFFFFFF)),
        ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
    }
}

@Composable
private fun BoxScope.FullscreenContent(data: ReplayData) {
    // The player holds the playback position, playing flag and speed that every control below
    // reads and changes, and autoplay starts it without a tap.
    val player = rememberReplayPlayer(data = data, autoPlay = true)

    // Null means no member is selected. The map then gets no focus user, and the stats card falls
    // back to the first track member.
    var selectedUserId by remember { mutableStateOf<String?>(null) }

    // Progress is passed as a lambda, so the current value is read only when the view calls it and
    // is not fixed when this line runs.
    TrackReplayView(
        data = data,
        modifier = Modifier.fillMaxSize(),
        progress = { player.progress.value.toFloat() },
        showAvatars = true,
        focusUserId = selectedUserId,
    )

    // If the selected id matches no member, or is null, the first member is used. If trackMembers
    // is empty, member is null and the stats row is hidden.
    val member = data.trackMembers.firstOrNull { it.userId == selectedUserId }
        ?: data.trackMembers.firstOrNull()
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(SbSpacingGenerated.md)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        if (member != null) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // A missing distance is shown as 0 km and a missing elapsed time as "--". Pace is
                // passed unchanged to formatPace.
                Stat(formatKm(member.distanceM ?: 0), "公里")
                Stat(member.elapsedSec?.let(::formatDuration) ?: "--", "时长")
                Stat(formatPace(member.paceSecPerKm), "配速")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // One button toggles playback. Its icon and content description follow the same
            // playing flag, so they always show the action a tap will perform.
            IconButton(onClick = { if (player.playing) player.pause() else player.play() }) {
                Icon(
                    if (player.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    if (player.playing) "暂停" else "播放",
                )
            }
            IconButton(onClick = player::replay) { Icon(Icons.Filled.Replay, contentDescription = null) }
            // The Slider uses its default 0 to 1 range here, so progress is treated as a fraction
            // of the whole replay. Each drag step seeks the player at once.
            Slider(
                value = player.progress.value.toFloat(),
                onValueChange = player::seek,
                modifier = Modifier.weight(1f),
            )
            // Each tap changes the player's speed, and the label shows the current speed as a
            // number followed by "x".
            TextButton(onClick = player::toggleSpeed) {
                Text("${player.speed}x", color = SbColors.Neutral.ink)
            }
        }
        // The chip row appears only when there are at least two members. With one member, the
        // stats card already shows that member.
        if (data.trackMembers.size > 1) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                data.trackMembers.forEach { member ->
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(
                                if (selectedUserId == member.userId) {
                                    // The selected chip is tinted with the member's replay color
                                    // at 15% opacity, and the other chips use a fixed neutral
                                    // background.
                                    replayColor(member.colorIndex).copy(alpha = 0.15f)
                                } else {
                                    Color(0xFFF4EDE6)
                                },
                            )
                            .clickable {
                                // Tapping the selected chip clears the selection, so the card goes
                                // back to the first member. Tapping any other chip selects that
                                // member.
                                selectedUserId = if (selectedUserId == member.userId) null else member.userId
                            }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ReplayAvatar(member.avatarUrl, member.gender, replayColor(member.colorIndex))
                        // The viewer's own chip reads "我". Other members show their nickname, or
                        // "队友" when it is null.
                        Text(
                            text = if (member.isViewer) "我" else (member.nickname ?: "队友"),
                            color = SbColors.Neutral.ink,
                            style = SbTypeGenerated.labelSm
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one stat as a bold value above a smaller, lighter label, both centered in a column.
 */
@Composable
private fun Stat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd, fontWeight = FontWeight.Bold)
        Text(label, color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelSm)
    }
}

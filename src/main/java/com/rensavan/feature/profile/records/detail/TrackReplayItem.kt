/*
 * Picks how a record's route appears in a lazy list: an interactive replay card when the replay
 * data has track members, otherwise a 210 dp static route picture from the fallback data, or else
 * nothing.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ui.ReplayInlineCard
import com.rensavan.feature.route.replay.ui.TrackReplayView

/**
 * Обзор записи: интерактивное воспроизведение трека ([ReplayInlineCard]).
 * Если у повтора нет участников трека — фолбэк на статическую картинку
 * с маршрутом ([TrackReplayView]).
 */
internal class TrackReplayItem(
    private val replay: ReplayData?,
    private val onFullscreen: () -> Unit,
    private val fallback: ReplayData?,
    private val takeInlineAutoPlay: () -> Boolean,
) {

    @Composable
    fun LazyItemScope.Content() {
        val data = replay
        // A replay that is null or has an empty trackMembers list falls through to the fallback
        // branch.
        if (data != null && data.trackMembers.isNotEmpty()) {
            // remember calls takeInlineAutoPlay only when this branch enters composition and keeps
            // the Boolean across recompositions; leaving and re-entering composition calls it
            // again.
            val autoStart = remember { takeInlineAutoPlay() }
            ReplayInlineCard(data = data, onFullscreen = onFullscreen, autoPlay = autoStart)
        } else {
            // Фолбэк: статичная сводная картинка маршрута.
            val card = fallback
            // With a null fallback nothing is emitted here, so the item draws no content.
            if (card != null) {
                // The clip radius matches warmCard's 20 dp, so the drawing keeps rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(210.dp)
                        .warmCard(radius = 20.dp)
                        .clip(RoundedCornerShape(20.dp)),
                ) {
                    TrackReplayView(
                        data = card,
                        modifier = Modifier.fillMaxSize(),
                        lineColor = WarmColors.primary,
                    )
                }
            }
        }
    }
}

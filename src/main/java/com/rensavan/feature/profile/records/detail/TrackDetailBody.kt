/*
 * Renders the detail of a record with a track as one lazy column: a clickable author row, a replay
 * item, stats, optional text, a date and place line, and an optional image grid. The static
 * fallback replay and the date line are derived from the record before the list is built. The
 * replay item receives autoPlayData, the fallback and autoPlay together, so the choice between
 * them is made inside that item. The author, full-view and image-preview callbacks are only passed
 * through.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.profile.myprofile.epochMillisToDateLabel
import com.rensavan.feature.profile.records.api.dto.RecordAuthorDto
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.singleTrackReplay

/**
 * 带轨迹记录的详情主体：作者行 → 轨迹回放（无多人回放时为静态路线图）→ 运动数据 → 文字 →
 * 日期 / 地点 → 图片。
 */
@Composable
internal fun TrackDetailBody(
    record: SportRecord,
    author: RecordAuthorDto,
    autoPlayData: ReplayData?,
    onAuthorClick: () -> Unit,
    onViewFull: () -> Unit,
    onPreviewImage: (String) -> Unit,
    autoPlay: () -> Boolean,
) {
    // The static fallback is built from the record's own track, again only when the track changes.
    val fallback = remember(record.id, record.trackJson, record.trackBreaks) {
        singleTrackReplay(record.id, record.trackJson, record.distanceM, record.elapsedSec, record.paceSecPerKm, record.trackBreaks)
    }
    // Joins the date label and the location with a middle dot; a blank location is dropped by
    // takeIf, so a date with a blank place gives just the date.
    val line = listOfNotNull(epochMillisToDateLabel(record.sessionDate), record.locationText?.takeIf { it.isNotBlank() })
        .joinToString(" · ")
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        item {
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onAuthorClick),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SbAvatar(imageUrl = author.avatarUrl, size = SbAvatarSize.Md, fallbackText = author.nickname)
                // A null nickname shows the fixed default name, while the avatar still gets the
                // null as its fallback text.
                Text(author.nickname ?: "嗒搭用户", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            }
        }
        item { with(TrackReplayItem(autoPlayData, onViewFull, fallback, autoPlay)) { Content() } }
        item { with(TrackStatsItem(record)) { Content() } }
        // The text item is added only for non-null, non-blank text, so whitespace-only text adds
        // no row.
        record.text?.takeIf { it.isNotBlank() }?.let { text ->
            item { with(TrackDetailTextItem(text)) { Content() } }
        }
        item { with(TrackDetailLineItem(line)) { Content() } }
        if (record.imageUrls.isNotEmpty()) {
            item { with(TrackImageGridItem(record, onPreviewImage)) { Content() } }
        }
    }
}

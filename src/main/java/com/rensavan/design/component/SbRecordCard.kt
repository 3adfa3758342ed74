/*
 * Lays out one record as a vertical stack: a header row, then the optional partner line, body
 * text, the track slot, the stats row, the image grid and a meta line, in that order and spaced by
 * the small spacing token. The style and the optional number font are read once at the top and
 * decide the corner radius, the accent colour and the fonts of the date and the stats. The private
 * TrackStatsRow turns the track stats into equal-width value/label columns.
 */
package com.rensavan.design.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 运动记录 / 动态卡：日期与运动标签、搭子、正文、轨迹缩略图、跑步指标、配图宫格、地点与时长。
 *
 * 每一部分在数据为空时整块省略。imagePainter 是轨迹缩略图插槽（收到铺满宽度的 Modifier）；
 * Warm 风格用更大的圆角与暖色日期，给了 bebasFamily 时日期与指标用该数字字体。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SbRecordCard(
    data: SbRecordCardData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onImageClick: ((String) -> Unit)? = null,
    imagePainter: (@Composable (Modifier) -> Unit)? = null,
    style: SbRecordCardStyle = SbRecordCardStyle.Classic,
    bebasFamily: FontFamily? = null,
) {
    // Only Warm is checked, so every other style value takes the Classic radius and accent.
    val warm = style == SbRecordCardStyle.Warm
    val shape = RoundedCornerShape(if (warm) SbRadiusGenerated.lg else SbRadiusGenerated.md)
    // The accent colours the sport tag in both styles, and also the date in Warm.
    val accent = if (warm) SbColors.Warm.primary else SbColors.Brand.primary
    // Clip before background and click, so the fill and the ripple follow the rounded corners;
    // padding comes last so the whole card is the touch target.
    Column(
        modifier = modifier
            .clip(shape)
            .background(SbColors.Neutral.surface, shape)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // The date and the optional sport tag share one vertically centred row, with the tag
        // placed right after the date.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = data.dateLabel,
                color = if (warm) accent else SbColors.Neutral.ink,
                style = if (bebasFamily != null) {
                    // With a number font the date also gets a fixed 20.sp size, while
                    // TrackStatsRow swaps only the family and keeps titleMd's size.
                    SbTypeGenerated.titleMd.copy(fontFamily = bebasFamily, fontSize = 20.sp)
                } else {
                    SbTypeGenerated.titleMd
                },
            )
            // The tag's background is the same accent at 12% alpha, so the pill is a tint of its
            // own text colour.
            data.sportLabel?.let { label ->
                Text(
                    text = label,
                    color = accent,
                    style = SbTypeGenerated.labelMd,
                    modifier = Modifier
                        .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                        .background(accent.copy(alpha = 0.12f))
                        .padding(horizontal = SbSpacingGenerated.sm, vertical = 2.dp),
                )
            }
        }
        // A null partner drops the whole row, avatar included.
        data.partner?.let { p ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name goes in as the avatar's fallback text even when it is null.
                SbAvatar(imageUrl = p.avatarUrl, size = SbAvatarSize.Sm, fallbackText = p.name)
                // A null name reads as "和 搭子 一起"; a name of Lin reads as "和 Lin 一起".
                Text(
                    text = "和 ${p.name ?: "搭子"} 一起",
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.bodyMd,
                )
            }
        }
        // Whitespace-only text counts as empty, and the check also lets data.text be passed as a
        // non-null String.
        if (!data.text.isNullOrBlank()) {
            // Longer text is cut at six lines with an ellipsis.
            Text(
                text = data.text,
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.bodyLg,
                maxLines = 6,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // With no slot nothing is emitted, so no empty 160dp gap is left; the slot must apply the
        // given modifier to get the full width, height and rounded corners.
        imagePainter?.invoke(
            Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.sm)),
        )
        // A record without track stats shows no stats row at all.
        data.trackStats?.let { stats -> TrackStatsRow(stats, bebasFamily) }
        // The grid is always called; an empty URL list returns at once and draws nothing, and a
        // null onImageClick keeps the images untappable.
        SbRecordImageGrid(imageUrls = data.imageUrls, onImageClick = onImageClick)
        // Location and duration share one muted line; the line is left out when both are absent.
        val meta = listOfNotNull(
            data.locationText?.takeIf { it.isNotBlank() },
            data.durationMinutes?.let { "$it 分钟" },
        )
        // Example: location "Riverside" and 45 minutes give "Riverside · 45 分钟"; a blank location
        // with 45 gives just "45 分钟"; a duration of 0 still shows "0 分钟".
        if (meta.isNotEmpty()) {
            Text(
                text = meta.joinToString(" · "),
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Renders three or four stat cells, each a value over a muted label.
 */
@Composable
private fun TrackStatsRow(stats: SbTrackStats, numberFamily: FontFamily?) {
    // Cell order is fixed: distance, time, pace, then climb only when it is present.
    val cells = buildList {
        add(stats.distanceKm to "公里")
        add(stats.duration to "用时")
        // Because infix to binds looser than +, the unit is joined to the pace first: pace
        // "5'30\"" with unit "/km" becomes "5'30\" /km", and a null unit leaves just the pace; the
        // label comes from paceLabel.
        add(stats.pace + (stats.paceUnit?.let { " $it" } ?: "") to stats.paceLabel)
        // A null climb leaves three cells.
        stats.climb?.let { add(it to "爬升") }
    }
    Row(modifier = Modifier.fillMaxWidth()) {
        // Each cell takes weight 1f, so three cells each get a third of the width and four get a
        // quarter.
        cells.forEach { (value, label) ->
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = value,
                    color = SbColors.Neutral.ink,
                    style = if (numberFamily != null) {
                        // Only the font family is swapped here; the size stays titleMd's.
                        SbTypeGenerated.titleMd.copy(fontFamily = numberFamily)
                    } else {
                        SbTypeGenerated.titleMd
                    },
                )
                // Labels use the muted ink3 colour at labelSm size.
                Text(text = label, color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm)
            }
        }
    }
}

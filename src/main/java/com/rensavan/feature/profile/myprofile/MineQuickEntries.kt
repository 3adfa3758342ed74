/*
 * Lays out the profile page's quick entries as a grid of tiles. quickEntryRows splits the entry
 * list into rows, and wideRowCount, which uses the same four-entry threshold, tells
 * MineQuickEntries how many leading rows to draw as tinted wide tiles. All other rows draw as
 * white narrow tiles with a shadow and border. Each tile takes its colours from the entry's key,
 * and wide tiles may also show a mono English tag. A tile shows tabBadgeLabel's result for the
 * entry's badge only when that result is non-null.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.tabBadgeLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmTone

/** 把快捷入口切成行：不足 4 个时单行全展开；≥4 个时前两行各 2 个，剩余的放在第三行。 */
internal fun <T> quickEntryRows(entries: List<T>): List<List<T>> =
    if (entries.size < 4) listOf(entries) else buildList {
        // The rows are subList views of the input, so each row reads through to the caller's list.
        // For example, 5 entries give rows [0,1], [2,3] and [4].
        add(entries.subList(0, 2))
        add(entries.subList(2, 4))
        // Every entry past the fourth goes into one third row, so 7 entries give a third row of 3
        // tiles.
        if (entries.size > 4) add(entries.subList(4, entries.size))
    }

/* ── Mine quick entries：2 列网格（宽格/窄块混排 + mono 英文角标）。 ── */

/** 业务入口 key → 英文 mono 角标；收件箱有待处理条时让位给计数（tab 徽章）。纯映射，可单测。 */
internal fun mineEntryEnglish(key: String, badge: Int): String? = when (key) {
    "orders" -> "ORDERS"
    "received" -> if (badge > 0) null else "INBOX"
    "sent" -> "SENT"
    "workbench" -> "WORKBENCH"
    else -> null
}

/**
 * Any key not listed, including unknown ones, falls back to the apricot tone.
 */
private fun wideTone(key: String): WarmTone = when (key) {
    "orders" -> WarmColors.mist
    "received" -> WarmColors.sage
    "sent" -> WarmColors.apricot
    "workbench" -> WarmColors.sand
    else -> WarmColors.apricot
}

/**
 * Unlisted keys use the primary colour, so the four wide-tile keys never reach a specific case
 * here.
 */
private fun narrowIconColor(key: String): Color = when (key) {
    "routes" -> WarmColors.sage.fg
    "workout" -> WarmColors.mist.fg
    "activities" -> WarmColors.sand.fg
    else -> WarmColors.primary
}

/** Mine 快捷入口网格（≥4 个时前两行为宽格，其余为窄块）。 */
@Composable
fun MineQuickEntries(entries: List<MineEntry>, modifier: Modifier = Modifier) {
    // With fewer than 4 entries there is a single row, and an empty list yields one empty Row.
    val rows = quickEntryRows(entries)
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // This must agree with quickEntryRows' threshold. With 5 entries it returns 2, so rows 0
        // and 1 are wide and row 2 is narrow. With 3 entries it returns 0, so the single row is
        // narrow.
        val wideRows = wideRowCount(entries.size)
        rows.forEachIndexed { rowIndex, row ->
            val wide = rowIndex < wideRows
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each tile gets weight 1f, so tiles in a row share its width equally, for example
                // thirds in a 3-tile row.
                row.forEach { entry ->
                    if (wide) WideTile(entry, Modifier.weight(1f)) else NarrowTile(entry, Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun WideTile(entry: MineEntry, modifier: Modifier) {
    val tone = wideTone(entry.key)
    // Clip comes before background so the tint is rounded, and clickable comes before padding so
    // the padded area is also tappable.
    Box(
        modifier = modifier
            .height(78.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(tone.bg)
            .clickable(onClick = entry.onClick)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        androidx.compose.material3.Icon(
            imageVector = entry.icon,
            contentDescription = null,
            modifier = Modifier.align(Alignment.TopStart).size(22.dp),
            tint = tone.fg,
        )
        // For "received" with a positive badge, no tag is drawn and the count row below takes its
        // place.
        mineEntryEnglish(entry.key, entry.badge)?.let { english ->
            Text(
                text = english,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp),
                style = RaceText.mono(8.5f, letterEm = 0.1f),
                color = tone.fg.copy(alpha = 0.8f),
            )
        }
        // Ellipsis with a single line keeps long labels from growing the fixed 78dp height.
        Text(
            text = entry.label,
            modifier = Modifier.align(Alignment.BottomStart),
            color = SbColors.Neutral.ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // 待处理工作量：大号 Bebas 数字 + 单位
        tabBadgeLabel(entry.badge)?.let { count ->
            Row(
                modifier = Modifier.align(Alignment.BottomEnd),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The bottom-aligned Row puts the large number and the small unit text on a shared
                // bottom edge.
                Text("$count", style = RaceText.bebas(30.0f), color = SbColors.Semantic.danger)
                // The bottom padding lifts the small unit text off that shared bottom edge so it
                // sits beside the large number.
                Text(
                    text = "条待处理",
                    modifier = Modifier.padding(start = 3.dp, bottom = 4.dp),
                    color = SbColors.Neutral.ink2,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
private fun NarrowTile(entry: MineEntry, modifier: Modifier) {
    val shape = RoundedCornerShape(16.dp)
    // Shadow comes before clip so the shadow is not cut off. The border is drawn on the same shape
    // after clipping.
    Box(
        modifier = modifier
            .height(78.dp)
            .shadow(3.dp, shape, ambientColor = WarmColors.shadowAmbient, spotColor = WarmColors.shadowAmbient)
            .clip(shape)
            .background(androidx.compose.ui.graphics.Color.White)
            .border(1.dp, WarmColors.divider, shape)
            .clickable(onClick = entry.onClick)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Narrow tiles tint only the icon by key. Their background is always white.
        androidx.compose.material3.Icon(
            imageVector = entry.icon,
            contentDescription = null,
            modifier = Modifier.align(Alignment.TopStart).size(22.dp),
            tint = narrowIconColor(entry.key),
        )
        // Unlike wide tiles, narrow tiles draw the badge as a pill at the top end rather than as a
        // count at the bottom.
        Text(
            text = entry.label,
            modifier = Modifier.align(Alignment.BottomStart),
            color = SbColors.Neutral.ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // 胶囊计数徽章
        tabBadgeLabel(entry.badge)?.let { label ->
            Text(
                text = label,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(50))
                    .background(SbColors.Semantic.danger)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** 混排时「宽格」占用的行数（≥4 个时前两行为宽格，否则没有宽格）。纯函数，可单测。 */
internal fun wideRowCount(size: Int): Int = if (size >= 4) 2 else 0

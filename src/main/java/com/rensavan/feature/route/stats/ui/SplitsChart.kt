/*
 * Draws a card that lists splits as a table: a header row, a divider, then one 30dp row per
 * SplitRow with its label, its value, a gradient bar and a trailing extra text. Bar lengths come
 * from splitBarWidths(rows) and are looked up by row index. showTime switches the header captions
 * and decides what the trailing column shows and how it is coloured. A row flagged fastest gets
 * the primary colour for its value and trailing text, and its bar uses BestBrush.
 */
package com.rensavan.feature.route.stats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.route.stats.SplitRow
import com.rensavan.feature.route.stats.splitBarWidths

/**
 * The header and the data rows share this width. Together with the 52dp and 40dp columns and the
 * 8dp spacing, it keeps every column aligned under its header.
 */
private val LABEL_WIDTH = 32.dp
/**
 * Gradient used for the bars of rows that are not the fastest.
 */
private val BarBrush = Brush.horizontalGradient(listOf(Color(0xFFFFD2B8), Color(0xFFFF9A55)))
/**
 * Gradient used only for the bar of a row whose fastest flag is set.
 */
private val BestBrush = Brush.horizontalGradient(listOf(WarmColors.light, WarmColors.primary))

/** 分段条：每行显示公里标签、配速/用时、渐变条和附加值，最快一段高亮。 */
@Composable
fun SplitsChart(
    rows: List<SplitRow>,
    showTime: Boolean,
    modifier: Modifier = Modifier,
) {
    // 条宽按 rows 缓存，rows 不变即不重算
    val barWidths = remember(rows) { splitBarWidths(rows) }
    Column(
        modifier
            .fillMaxWidth()
            .warmCard(18.dp)
            .padding(start = 14.dp, top = 6.dp, end = 14.dp, bottom = 8.dp),
    ) {
        // 表头
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            HeadText("公里", Modifier.width(LABEL_WIDTH))
            HeadText(if (showTime) "用时" else "配速", Modifier.width(52.dp))
            Box(Modifier.weight(1f)) // 占位，把最后一列推到右侧
            // In pace mode this caption is blank, but the 40dp cell stays so the header lines up
            // with the trailing column of the data rows.
            HeadText(if (showTime) "km/h" else "", Modifier.width(40.dp), TextAlign.End)
        }
        // 头下分割线
        Box(Modifier.fillMaxWidth().height(1.dp).background(WarmColors.divider))

        // 数据行
        rows.forEachIndexed { idx, r ->
            val isSecs = r.label.contains('.')
            Row(
                Modifier.fillMaxWidth().height(30.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A label containing a dot gets the smaller heavy 12f style, and a whole-number
                // label like "5" uses bebas 17f. Both must fit in the 32dp cell, since wrapping is
                // off and only one line is allowed.
                Text(
                    r.label,
                    Modifier.width(LABEL_WIDTH),
                    color = SbColors.Neutral.ink3,
                    softWrap = false,
                    maxLines = 1,
                    style = if (isSecs) RaceText.heavy(12f) else RaceText.bebas(17f, 1f),
                )
                Text(
                    r.value,
                    Modifier.width(52.dp),
                    color = if (r.fastest) WarmColors.primary else SbColors.Neutral.ink,
                    style = RaceText.bebas(19f, 1f),
                )
                Box(Modifier.weight(1f), Alignment.TopStart) { // 把条拉满剩余宽度
                    // The fraction applies to the weighted box, not the whole row. For example, a
                    // width of 0.5 fills half the space left after the fixed columns. If barWidths
                    // has fewer entries than rows, the extra rows draw a full bar.
                    Box(
                        Modifier
                            .fillMaxWidth(barWidths.getOrElse(idx) { 1f }) // 缺少宽度时按满宽
                            .height(10.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(if (r.fastest) BestBrush else BarBrush),
                    )
                }
                // In time mode the cell always shows r.extra. In pace mode the fastest row shows
                // "最快" and the other rows show r.extra. A null value becomes an empty string
                // below.
                val extra = if (showTime) r.extra else if (r.fastest) "最快" else r.extra
                Text(
                    extra ?: "",
                    Modifier.width(40.dp),
                    color = if (r.fastest) WarmColors.primary
                    else {
                        // A fastest row always uses primary. Other rows use ink2 in time mode and
                        // ink3 in pace mode.
                        if (showTime) SbColors.Neutral.ink2 else SbColors.Neutral.ink3
                    },
                    fontSize = 10.5.sp, fontWeight = FontWeight.Black,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Shared style for the header cells. The default alignment is Start, and the last column passes
 * End so it matches the end-aligned trailing text in the data rows.
 */
@Composable
private fun HeadText(s: String, modifier: Modifier, align: TextAlign = TextAlign.Start) =
    Text(
        s,
        modifier,
        color = SbColors.Neutral.ink3,
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
        textAlign = align,
        maxLines = 1,
    )

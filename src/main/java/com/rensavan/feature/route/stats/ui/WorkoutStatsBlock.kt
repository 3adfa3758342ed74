package com.rensavan.feature.route.stats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.route.stats.StatCell
import com.rensavan.feature.route.stats.splitRows
import com.rensavan.feature.route.stats.statCells
import com.rensavan.feature.route.track.isSpeedSport
import com.rensavan.feature.route.track.stats.WorkoutStats
import com.rensavan.feature.route.track.ui.formatKm2

private val SageBg = Color(0xFFE6EFE8)
private val SageInk = Color(0xFF3E7556)

/**
 * The post-workout stats body. It assembles:
 *
 *  1. an optional [map] slot on a warm card,
 *  2. the hero 公里 number with the [badge] pinned to its right, then a warm card of the sport's stats,
 *  3. a 每公里用时 / 配速 per-split bar chart,
 *  4. 海拔 — an elevation chart, when the stats carry elevation.
 */
@Composable
fun WorkoutStatsBlock(
    activityType: String,
    distanceMeters: Int,
    durationSec: Int?,
    avgHeartRate: Int?,
    workoutStats: WorkoutStats?,
    /** Badge label pinned to the right of the hero number; null shows none. */
    badge: String?,
    modifier: Modifier = Modifier,
    /** Optional route map slot drawn above the hero number; null skips it. */
    map: (@Composable (Modifier) -> Unit)? = null,
) {
    // Computed once so the split header wording and the chart's mode always agree.
    val speedSport = isSpeedSport(activityType)

    Column(modifier = modifier.fillMaxWidth()) {
        map?.let {
            // The slot gets a fixed 210dp height and 20dp rounded clip; the slot must apply this
            // modifier to its root to get the card frame.
            it(
                Modifier
                    .fillMaxWidth()
                    .height(210.dp)
                    .warmCard(20.dp)
                    .clip(RoundedCornerShape(20.dp)),
            )
        }
        // The hero row: the Bebas distance figure, its 公里 unit, and the badge pushed to the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 2.dp, end = 2.dp, top = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = formatKm2(distanceMeters),
                style = RaceText.bebas(size = 64f, lh = 0.9f),
                color = SbColors.Neutral.ink,
            )
            Text(
                text = "公里",
                modifier = Modifier.padding(start = 8.dp, bottom = 7.dp),
                style = RaceText.heavy(size = 12.5f),
                color = SbColors.Neutral.ink3,
            )
            // The weighted spacer takes all remaining width, so the badge sits at the right edge
            // and the figure and unit stay at the left.
            Spacer(Modifier.weight(1f))
            // A null badge draws nothing; the spacer still fills the row.
            badge?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(50))
                        .background(SageBg)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = SageInk,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }

        val cells = statCells(activityType, distanceMeters, durationSec, avgHeartRate, workoutStats)
        // With no cells the whole card is skipped, so an empty rounded card never shows.
        if (cells.isNotEmpty()) {
            StatGrid(cells = cells)
        }

        // The per-kilometre split chart, shown only when there are split rows.
        val splitRows = splitRows(activityType, workoutStats?.splits ?: emptyList())
        if (splitRows.isNotEmpty()) {
            // The header is drawn only together with the chart, never on its own.
            StatsSectionHeader(
                title = if (speedSport) "每公里用时" else "每公里配速",
                en = if (speedSport) "SPLITS" else "PACE",
                trail = "条越长越快",
            )
            SplitsChart(rows = splitRows, showTime = speedSport)
        }

        // The elevation chart, only when the stats carry elevation.
        val elevation = workoutStats?.elevation
        // The header and chart appear together, and only when elevation is non-null.
        elevation?.let {
            StatsSectionHeader(title = "海拔", en = "ELEVATION", trail = "GPS 海拔 · 仅供参考")
            ElevationChart(elevation = it, distanceMeters = distanceMeters)
        }
    }
}

/** The warm metric card: cells separated by 1dp divider gaps, laid out as 3-column rows. Each row
 *  stretches its cells to one shared height (`fillMaxHeight` within an intrinsic-min row); the
 *  average pace / speed in the top row's middle is drawn in the primary colour. */
@Composable
private fun StatGrid(cells: List<StatCell>) {
    // The divider colour fills the card behind the white cells and shows only through the 1dp
    // spacers, which makes them read as lines. Clipping comes before the background so that colour
    // stays inside the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .warmCard(18.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(WarmColors.divider),
    ) {
        // An empty list produces no rows, but this never runs on empty because the caller skips
        // the card.
        cells.chunked(3).forEachIndexed { rowIndex, rowCells ->
            if (rowIndex > 0) Spacer(Modifier.height(1.dp))
            // The intrinsic-min height lets each box's fillMaxHeight stretch to the row's tallest
            // cell. Without it, the divider gaps and white backgrounds would stop short under
            // shorter cells.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
            ) {
                // Three boxes are always drawn, even when the last row is short, so every column
                // keeps the same width. For example, 4 cells chunk into rows of 3 and 1, and the
                // second row gets 1 filled box and 2 blank ones.
                repeat(3) { i ->
                    if (i > 0) Spacer(Modifier.width(1.dp))
                    // A missing position past the end of a short row yields null, which leaves
                    // that box blank.
                    val cell = rowCells.getOrNull(i)
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(Color.White)
                            .padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 10.dp),
                    ) {
                        if (cell != null) {
                            // Highlighted only when the top row's middle cell is the average pace or speed.
                            val isHeadline = rowIndex == 0 && i == 1 &&
                                (cell.label == "平均配速" || cell.label == "平均速度")
                            Column {
                                Row(verticalAlignment = Alignment.Bottom) {
                                    // The unit follows the figure as a small word on the same row.
                                    Text(
                                        text = cell.value,
                                        style = RaceText.bebas(size = 25f, lh = 0.9f),
                                        color = if (isHeadline) WarmColors.primary else SbColors.Neutral.ink,
                                    )
                                    // A null unit leaves the figure alone. The leading space keeps
                                    // the unit apart from the number.
                                    cell.unit?.let {
                                        Text(
                                            text = " $it",
                                            modifier = Modifier.padding(bottom = 1.dp),
                                            style = RaceText.heavy(size = 12.5f, letterEm = 1.2f),
                                            color = SbColors.Neutral.ink3,
                                        )
                                    }
                                }
                                Text(
                                    text = cell.label,
                                    modifier = Modifier.padding(top = 4.dp),
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = SbColors.Neutral.ink3,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A section header — heavy title + italic Bebas accent in the primary colour + an optional muted
 *  trailing note, baseline-aligned. Shared by the split and elevation sections. */
@Composable
fun StatsSectionHeader(title: String, en: String, trail: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp, end = 2.dp, top = 22.dp, bottom = 10.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // All three texts align by baseline, so the 16, 19 and 11.5 size fonts share one text
        // line; this overrides the row's bottom alignment for them.
        Text(
            text = title,
            modifier = Modifier.alignByBaseline(),
            style = RaceText.heavy(size = 16f, letterEm = 1.2f),
            color = SbColors.Neutral.ink,
        )
        Text(
            text = en,
            modifier = Modifier.alignByBaseline(),
            style = RaceText.bebas(size = 19f, lh = 1f)
                .copy(fontStyle = FontStyle.Italic),
            color = WarmColors.primary.copy(alpha = 0.9f),
        )
        Spacer(Modifier.weight(1f))
        trail?.let {
            Text(
                text = it,
                modifier = Modifier.alignByBaseline(),
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                color = SbColors.Neutral.ink3,
            )
        }
    }
}

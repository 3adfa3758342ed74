/*
 * Renders the home-screen workout entry card, choosing between an idle "start workout" layout and
 * a live-session layout based on the runtime type of the model passed in. The outer Row supplies
 * the shared look: the card frame, a two-stop gradient that differs per state, a topographic
 * pattern drawn over it, and a single click target for the whole card. Inside, a `when` on the
 * model picks which children fill the row. The card holds no state of its own and fires `onClick`
 * from both layouts.
 */
package com.rensavan.feature.shell.home.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.drawWarmTopo
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.warmTopoPatternBold

/**
 * 首页运动打卡主入口 —— 双形态.
 *
 * ```
 * [Idle]  ┌─[GO]────── 开始运动 ───────────────(›)┐
 *         │             本周 5 次 · 38.4 公里       │
 *         └─────────────────────────────────────────┘
 *
 * [Live]  ┌ ● 运动中 · 跑步       [回到运动 ›] ┐
 *         │ 00:42:18  5.2 公里                 │
 *         └────────────────────────────────────┘
 * ```
 */
@Composable
fun HomeWorkoutCard(
    model: WorkoutCardModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The painter is remembered so recompositions, such as a ticking elapsed time, reuse it
    // instead of rebuilding it each frame.
    val topoPainter = rememberVectorPainter(warmTopoPatternBold)
    // Live 态背景 white → Sport.ball
    // Idle 态 white → tintSoft
    val bgBrush = if (model is WorkoutCardModel.Live) {
        Brush.linearGradient(listOf(Color.White, SbColors.Sport.ball))
    } else {
        Brush.linearGradient(listOf(Color.White, WarmColors.tintSoft))
    }
    // The modifier order matters. The background comes after `warmCard`, and `drawBehind` sits
    // after the background, so the topo pattern paints over the gradient but under the row's
    // children. Padding is applied last, so the clickable area covers the padded edges too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp)
            .warmCard(18.dp)
            .background(bgBrush)
            .drawBehind { drawWarmTopo(topoPainter, width = 220.dp, overflowRight = 40.dp, top = 40.dp) }
            .clickable(onClick = onClick)
            .padding(start = 12.dp, top = 9.dp, end = 10.dp, bottom = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the `Idle` and `Live` cases are handled; a model matching neither leaves the row
        // empty but still styled and clickable.
        when (model) {
            is WorkoutCardModel.Idle -> {
                // A 38dp circle clipped before its gradient background, so the gradient fills only
                // the disc behind the "GO" label.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(WarmColors.gradient),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "GO",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp,
                    )
                }
                // Weight 1f makes this column take all width left over, pinning the chevron to the
                // right edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "开始运动",
                        color = SbColors.Neutral.ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                    )
                    // Both weekly values must be present to show the stats line; if either is
                    // null, the model's subtitle is shown instead.
                    if (model.weeklyCount != null && model.weeklyKm != null) {
                        // For example, weeklyCount 5 and weeklyKm "38.4" produce "本周 5 次 · 38.4
                        // 公里", with only 5 and 38.4 in the primary color and black weight. A
                        // single line with an ellipsis keeps long values from growing the card.
                        Text(
                            text = buildAnnotatedString {
                                append("本周 ")
                                withStyle(SpanStyle(color = WarmColors.primary, fontWeight = FontWeight.Black)) {
                                    append(model.weeklyCount.toString())
                                }
                                append(" 次 · ")
                                withStyle(SpanStyle(color = WarmColors.primary, fontWeight = FontWeight.Black)) {
                                    // weeklyKm is appended exactly as given, so any number
                                    // formatting has to happen before it reaches the model.
                                    append(model.weeklyKm)
                                }
                                append(" 公里")
                            },
                            color = SbColors.Neutral.ink3,
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    } else {
                        Text(
                            text = model.subtitle,
                            color = SbColors.Neutral.ink3,
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The chevron has no click handler of its own; tapping it triggers the card's
                // `onClick`.
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = SbColors.Neutral.ink3,
                )
            }
            is WorkoutCardModel.Live -> {
                // Weighted like the idle column, so the pill button on the right keeps its natural
                // width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // When paused, the dot is dropped and the text changes. A running session with
                    // sportLabel "跑步" reads "● 运动中 · 跑步", and the same session paused reads "已暂停 ·
                    // 跑步".
                    val label = if (model.paused) "已暂停 · " + model.sportLabel
                    else "● 运动中 · " + model.sportLabel
                    Text(
                        text = label,
                        color = SbColors.Brand.secondarySoft,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Aligning the children to the bottom lines up the small km text with the foot
                    // of the larger elapsed time instead of centering it.
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The "tnum" OpenType feature forces tabular digits, so each digit has the
                        // same width while the timer ticks. Without it, the km text beside the
                        // timer would jitter as the time changes.
                        Text(
                            text = model.elapsed,
                            color = SbColors.Neutral.ink,
                            style = RaceText.heavy(size = 20f, letterEm = -0.01f, lh = 1.2f)
                                .copy(fontFeatureSettings = "tnum"),
                        )
                        // The 2dp bottom padding lifts the km text slightly off the shared bottom
                        // edge to balance it against the larger timer glyphs.
                        Text(
                            text = "${model.km} 公里",
                            color = SbColors.Neutral.ink2,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(bottom = 2.dp),
                        )
                    }
                }
                // The pill is only decoration; tapping it reaches the same card-level `onClick` as
                // any other part of the live card.
                Box(
                    modifier = Modifier
                        .height(32.dp)
                        .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                        .background(SbColors.Brand.secondarySoft)
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "回到运动 ›",
                        color = Color.White,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

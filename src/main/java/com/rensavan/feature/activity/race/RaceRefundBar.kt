/*
 * Renders a refund-policy bar and its companion markers with Jetpack Compose. RaceRefundBar asks
 * RefundBarModel.segments for the segments of a policy and lays them out as weighted row cells,
 * coloured by segment kind, with an optional outline around one cell. RaceRefundTicks and
 * RaceNowLine draw the label row and the arrow caption around the bar. hereFraction turns a
 * segment index into a 0..1 midpoint from the same segment weights, and RaceHereMarker uses that
 * fraction to place a label and arrow along the width.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.SegKind

/** RaceRefundBar —— 报名退款进度条 + ticks + now-line。 */
@Composable
fun RaceRefundBar(
    policy: RefundPolicy,
    height: Dp = 40.dp,
    fontSize: Float = 21f,
    highlightIndex: Int? = null,
    dimmed: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Each segment supplies its weight, kind, pct and label; a cell's width is its weight's share
    // of the total.
    val segs = RefundBarModel.segments(policy)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .graphicsLayer { alpha = if (dimmed) 0.75f else 1f },
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        segs.forEachIndexed { i, s ->
            val base = Modifier.weight(s.weight).fillMaxHeight()
            // When dimmed, FULL cells use stripeA text instead of coral, and ZERO cells get a flat
            // stripeA fill instead of stripes; MID colours come from midColors in both branches,
            // via the else arm when not dimmed.
            val (grad, textColor) = if (dimmed) {
                when (s.kind) {
                    SegKind.FULL -> base.background(RaceColors.ink) to RaceColors.stripeA
                    SegKind.MID -> RefundBarModel.midColors(s.pct).let { (bg, fg) -> base.background(bg) to fg }
                    SegKind.ZERO -> base.background(RaceColors.stripeA) to RaceColors.mute
                }
            } else when (s.kind) {
                SegKind.FULL -> base.background(RaceColors.ink) to RaceColors.coral
                SegKind.ZERO -> base.stripes(RaceColors.stripeA, RaceColors.stripeB) to RaceColors.mute
                else -> RefundBarModel.midColors(s.pct).let { (bg, fg) -> base.background(bg) to fg }
            }
            // The outline is drawn outside the cell's bounds, so zIndex 1 lifts it above the
            // neighbouring cells, which would otherwise paint over it.
            val hl = if (highlightIndex == i) {
                Modifier
                    .zIndex(1f)
                    .drawBehind {
                        val gapPx = 2.dp.toPx()
                        val strokePx = 3.dp.toPx()
                        // The stroke is centred on the rectangle's edge, so offsetting by gap plus
                        // half the stroke puts its inner edge exactly gapPx outside the cell: with
                        // 2dp and 3dp, pad is 3.5dp and the size adds 7dp.
                        val pad = gapPx + strokePx / 2f
                        drawRect(
                            color = RaceColors.coral,
                            topLeft = Offset(-pad, -pad),
                            size = Size(size.width + 2f * gapPx + strokePx, size.height + 2f * gapPx + strokePx),
                            style = Stroke(width = strokePx),
                        )
                    }
            } else Modifier
            Box(modifier = grad.then(hl), contentAlignment = Alignment.Center) {
                RaceLabel(
                    text = s.label,
                    color = textColor,
                    style = RaceText.bebas(fontSize),
                )
            }
        }
    }
}

@Composable
fun RaceRefundTicks(labels: List<String>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // SpaceBetween pins the first label to the start, the last to the end, and spreads the
        // rest evenly.
        for (s in labels) RaceLabel(s, color = RaceColors.mute, style = RaceText.mono(10.5f, 0.02f))
    }
}

@Composable
fun RaceNowLine(text: String) {
    Row(
        modifier = Modifier.padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(10.dp, 7.dp).drawBehind {
                val p = Path().apply {
                    // Traces a downward-pointing triangle, with the top edge across the full width
                    // and the apex at the bottom centre.
                    moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2f, size.height); close()
                }
                drawPath(p, RaceColors.coral)
            },
        )
        RaceLabel(text = text, color = RaceColors.ink, style = RaceText.sans(12f, FontWeight.Bold))
    }
}

/** “你在这里” —— 按 fraction 水平定位（居中、不越出边界）的标签 + 小箭头。 */
@Composable
fun RaceHereMarker(fraction: Float, label: String = "你在这里") {
    Layout(
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                RaceLabel(text = label, color = RaceColors.ink, style = RaceText.heavy(11.5f))
                Box(
                    Modifier.size(12.dp, 8.dp).drawBehind {
                        val p = Path().apply {
                            moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2f, size.height); close()
                        }
                        drawPath(p, RaceColors.coral)
                    },
                )
            }
        },
        modifier = Modifier.padding(top = 12.dp).fillMaxWidth().height(30.dp),
    ) { measurables, constraints ->
        val placeable = measurables.single().measure(constraints.copy(minWidth = 0))
        val containerW = constraints.maxWidth
        // The marker is centred on the fraction, then clamped inside the container. For a width of
        // 300 and a marker of 60, fraction 0.5 gives 120, fraction 0 gives -30 clamped to 0, and
        // fraction 1 gives 270 clamped to 240.
        val x = (containerW * fraction - placeable.width / 2f)
            .toInt()
            .coerceIn(0, (containerW - placeable.width).coerceAtLeast(0))
        layout(containerW, constraints.maxHeight) {
            placeable.place(x, 0)
        }
    }
}

/** 第 index 段中点在整条上的比例（0..1），供 RaceHereMarker 定位。 */
fun hereFraction(policy: RefundPolicy, index: Int): Float {
    val weights = RefundBarModel.segments(policy).map { it.weight }
    // A negative index counts as 0. An index past the end gets a current weight of 0 and before
    // equal to total, so the result is 1.
    val i = index.coerceAtLeast(0)
    val before = weights.take(i).sum()
    val total = weights.sum()
    val current = weights.getOrElse(i) { 0f }
    // With weights [1, 2, 1] and index 1, before is 1 and current is 2, so (1 + 1) / 4 gives 0.5.
    return ((before + current / 2f) / total).coerceIn(0f, 1f)
}

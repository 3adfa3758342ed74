/*
 * Draws a route card: a 104dp preview band on top, then a text area with a one-line title and a
 * row of meta chips. The preview comes from the first source present, in this order: a remote
 * image, a polyline scaled from coordinate pairs, or a fixed stylized curve. MetaChip is called
 * once per label from the chip row, and its selected flag sets both the background and the text
 * colour. The card is either a fixed 208dp wide or fills its parent, and it takes clicks only when
 * a callback is given.
 */
package com.rensavan.design.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import kotlin.math.max
import kotlin.math.min

/**
 * 路线卡
 *
 * 布局：
 * ┌─────────────────────┐
 * │  轨迹预览 104H        │
 * ├─────────────────────┤
 * │  路线名（单行省略）    │
 * │  [距离][难度]… ♡ N   │
 * └─────────────────────┘
 *
 * @param title      路线名，最长 1 行省略
 * @param distance   距离，e.g. "3.2 km"
 * @param difficulty 难度标签，e.g. "中级"
 * @param duration   时长，e.g. "45 min"；为空白时不显示
 * @param modifier   应用于卡片外层
 * @param onClick    为 null 不可点
 * @param imageUrl   轨迹图 URL；非 null 时优先显示
 */
@Composable
fun SbRouteCard(
    title: String,
    distance: String,
    difficulty: String,
    duration: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    imageUrl: String? = null,
    /** 简化轨迹坐标 [[lat, lng]...]；按真实折线绘制预览（等比归一化）。 */
    points: List<List<Double>>? = null,
    /** 标签，e.g. "成人遛狗" — 显示在 meta chips 区域 */
    tag: String? = null,
    /** 喜欢数，e.g. 45 — 大于 0 时显示为 ♡ N 文本 */
    likeCount: Int? = null,
    /** 横向填充可用宽度；false 时保持固定 208dp */
    fillWidth: Boolean = false,
) {
    // One shape is shared by the card's clip, its background and the image clip, so all their
    // corners match.
    val cardShape = RoundedCornerShape(SbRadiusGenerated.md)

    // The caller's modifier comes first, then width, clip, background and clickable. Because
    // clickable follows clip, the press ripple stays inside the rounded corners.
    Column(
        modifier = modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(208.dp))
            .clip(cardShape)
            .background(SbColors.Neutral.surface, cardShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 轨迹预览区（真实图优先；否则按真实 points 折线绘制，无折线时程式化示意）──
        if (imageUrl != null) {
            // Crop scales the image to cover the whole 104dp band and cuts off any overflow. The
            // null description marks the image as decorative.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .clip(cardShape),
                contentScale = ContentScale.Crop,
            )
        } else if (points != null && points.size >= 2) {
            // This branch needs at least two points, so an empty or one-point list falls back to
            // the stylized curve. Each inner list must hold at least two values, or the indexing
            // below throws.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .background(SbColors.Functional.skeleton),
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(104.dp),
                ) {
                    // Index 0 of each pair is read as latitude and index 1 as longitude.
                    val lats = points.map { it[0] }
                    val lngs = points.map { it[1] }
                    // reduce throws on an empty list, which the size check above rules out.
                    val minLat = lats.reduce { a, b -> min(a, b) }
                    val maxLat = lats.reduce { a, b -> max(a, b) }
                    val minLng = lngs.reduce { a, b -> min(a, b) }
                    val maxLng = lngs.reduce { a, b -> max(a, b) }
                    // Each span is clamped to 1e-9 so a route lying along one meridian or
                    // parallel, or made of identical points, does not divide by zero when scale is
                    // computed.
                    val spanLat = (maxLat - minLat).let { if (it > 1e-9) it else 1e-9 }
                    val spanLng = (maxLng - minLng).let { if (it > 1e-9) it else 1e-9 }
                    // Padding and sizes here are raw pixels, because DrawScope size is in pixels,
                    // not dp.
                    val pad = 14.0
                    val cw = size.width - 2 * pad
                    val ch = size.height - 2 * pad
                    // Taking the smaller ratio keeps the aspect ratio and fits both spans.
                    // Example: a 400×200px canvas gives cw 372 and ch 172. Spans of 0.02 lng and
                    // 0.01 lat give ratios 18600 and 17200, so scale is 17200 and the route is
                    // 344×172px.
                    val scale = min(cw / spanLng, ch / spanLat)
                    // The leftover space is split evenly to centre the route. For the example
                    // above, ox = 14 + (372 − 344)/2 = 28 and oy = 14.
                    val ox = pad + (cw - spanLng * scale) / 2
                    val oy = pad + (ch - spanLat * scale) / 2
                    // Longitude grows to the right from ox. Latitude is flipped, with maxLat
                    // landing at oy, because canvas y grows downward and north should point up.
                    fun proj(p: List<Double>) =
                        Offset(
                            (ox + (p[1] - minLng) * scale).toFloat(),
                            (oy + (maxLat - p[0]) * scale).toFloat(),
                        )
                    val polyline = Path()
                    // The first point opens the path with moveTo, and every later point joins the
                    // previous one with a straight segment, in list order.
                    points.forEachIndexed { i, p ->
                        val o = proj(p)
                        if (i == 0) polyline.moveTo(o.x, o.y) else polyline.lineTo(o.x, o.y)
                    }
                    drawPath(
                        path = polyline,
                        color = SbColors.Brand.primary,
                        style = Stroke(width = 6f, cap = StrokeCap.Round),
                    )
                    // The dots are drawn after the line so they sit on top of it. Their 9px radius
                    // is wider than the 3px half-stroke, so they stand out. The secondary colour
                    // marks the start and the primary colour marks the end.
                    drawCircle(SbColors.Brand.secondary, 9f, proj(points.first()))
                    drawCircle(SbColors.Brand.primary, 9f, proj(points.last()))
                }
            }
        } else {
        // The fallback ignores route data. Every coordinate is a fraction of the canvas size, so
        // the shape stretches with the card width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(104.dp)
                .background(SbColors.Functional.skeleton),
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp),
            ) {
                val w = size.width
                val h = size.height
                // The curve's start (0.12, 0.75) and end (0.90, 0.25) must match the two circle
                // centres below, or the dots will drift off the line.
                val routePath = Path()
                // 起点
                routePath.moveTo(w * 0.12f, h * 0.75f)
                // 中转点 1（左上）
                routePath.cubicTo(
                    w * 0.30f, h * 0.75f,
                    w * 0.30f, h * 0.35f,
                    w * 0.50f, h * 0.38f,
                )
                // 中转点 2（右上折返）
                routePath.cubicTo(
                    w * 0.72f, h * 0.42f,
                    w * 0.80f, h * 0.62f,
                    w * 0.90f, h * 0.25f,
                )

                // 路线（主色折线，6px 宽，round cap）
                drawPath(
                    path = routePath,
                    color = SbColors.Brand.primary,
                    style = Stroke(width = 6f, cap = StrokeCap.Round),
                )

                // 起点圆点（次强调色）
                drawCircle(
                    color = SbColors.Brand.secondary,
                    radius = 9f,
                    center = Offset(w * 0.12f, h * 0.75f),
                )
                // 终点圆点（主色）
                drawCircle(
                    color = SbColors.Brand.primary,
                    radius = 9f,
                    center = Offset(w * 0.90f, h * 0.25f),
                )
            }
        }
        }  // end if imageUrl / else

        // ── 卡片文字区 ──
        Column(
            modifier = Modifier.padding(SbSpacingGenerated.md),
        ) {
            // 路线名（bodyLg，最多 1 行省略）
            Text(
                text = title,
                style = SbTypeGenerated.bodyLg,
                color = SbColors.Neutral.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // Meta chips：距离（selected）+ 难度 + 时长 + 标签，末尾喜欢数
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = SbSpacingGenerated.sm),
            ) {
                // The distance chip is always shown as selected, and difficulty is always shown.
                // Duration is hidden when it is blank or whitespace, but tag is skipped only when
                // it is null.
                MetaChip(label = distance, selected = true)
                MetaChip(label = difficulty, selected = false)
                if (duration.isNotBlank()) {
                    MetaChip(label = duration, selected = false)
                }
                tag?.let { MetaChip(label = it, selected = false) }
                // A null, zero or negative likeCount shows nothing. The count is plain text, not a
                // chip.
                likeCount?.let {
                    if (it > 0) {
                        Text(
                            text = "♡ $it",
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Neutral.ink3,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small rounded label. When selected, it has a 12%-alpha primary background and primary
 * text; otherwise, a divider-coloured background and ink2 text.
 */
@Composable
private fun MetaChip(
    label: String,
    selected: Boolean = false,
) {
    val chipShape = RoundedCornerShape(SbRadiusGenerated.sm)
    val bg = if (selected) SbColors.Brand.primary.copy(alpha = 0.12f) else SbColors.Neutral.divider

    // Clip and background share chipShape, and padding comes after background, so the tinted area
    // includes the 8dp by 3dp inset around the text.
    Box(
        modifier = Modifier
            .clip(chipShape)
            .background(bg, chipShape)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            style = SbTypeGenerated.labelMd,
            color = if (selected) SbColors.Brand.primary else SbColors.Neutral.ink2,
        )
    }
}

/*
 * Modifier extensions that draw edges, dashed lines, stripes and a hard shadow with drawBehind, so
 * none of them changes measured size or placement. Each one converts its dp thickness to px inside
 * the draw scope. The start and end variants mirror according to layoutDirection. Because
 * everything is drawn behind content and in modifier order, callers add padding to keep content
 * off a line and order modifiers to decide what paints over what.
 */
package com.rensavan.feature.activity.race

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// region Race 线条修饰符：单边细线画在元素自身边界内侧，不占布局空间（需要让位时调用方自己补 padding）。

/** 上边线；默认 hairline + line 色。 */
fun Modifier.lineTop(thick: Dp = RaceDims.hairline, color: Color = RaceColors.line): Modifier = drawBehind {
    // The band fills the top thick-px rows of the element.
    drawRect(color, topLeft = Offset.Zero, size = Size(size.width, thick.toPx()))
}

/** 下边线；默认 hairline + line 色。 */
fun Modifier.lineBottom(thick: Dp = RaceDims.hairline, color: Color = RaceColors.line): Modifier = drawBehind {
    val t = thick.toPx()
    // Offset by height minus thickness, so the band ends exactly on the bottom edge. For example,
    // a 48px element with a 1px line fills the row from 47 to 48.
    drawRect(color, topLeft = Offset(0f, size.height - t), size = Size(size.width, t))
}

/** 起始边线（LTR 为左）；默认 hairline + line 色。 */
fun Modifier.lineStart(thick: Dp = RaceDims.hairline, color: Color = RaceColors.line): Modifier = drawBehind {
    val t = thick.toPx()
    // In RTL the start edge is the right side, so x moves to width − t.
    val x = if (layoutDirection == LayoutDirection.Ltr) 0f else size.width - t
    drawRect(color, topLeft = Offset(x, 0f), size = Size(t, size.height))
}

/** 结束边线（LTR 为右）；默认 hairline + line 色。 */
fun Modifier.lineEnd(thick: Dp = RaceDims.hairline, color: Color = RaceColors.line): Modifier = drawBehind {
    val t = thick.toPx()
    val x = if (layoutDirection == LayoutDirection.Ltr) size.width - t else 0f
    drawRect(color, topLeft = Offset(x, 0f), size = Size(t, size.height))
}

/** 虚线框（4dp 实 / 4dp 空），描边整体落在元素边界内。 */
fun Modifier.dashedBox(color: Color, thick: Dp): Modifier = drawBehind {
    val t = thick.toPx()
    // Dash and gap are both 4dp, converted with the draw scope's density.
    val dash = 4f * density
    // A stroke is centred on its path, so the rectangle is inset by t/2 and shrunk by t to keep
    // the whole stroke inside the bounds.
    drawRect(
        color,
        topLeft = Offset(t / 2f, t / 2f),
        size = Size(size.width - t, size.height - t),
        style = Stroke(width = t, pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash))),
    )
}
/** 上边虚线；默认 hairline + line 色。 */
fun Modifier.dashedTop(color: Color = RaceColors.line, thick: Dp = RaceDims.hairline): Modifier = drawBehind {
    val t = thick.toPx()
    val dash = 4f * density
    // Drawn at y = t/2, so a stroke of width t covers exactly the top t pixels.
    drawLine(color, Offset(0f, t / 2f), Offset(size.width, t / 2f), strokeWidth = t, pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)))
}

/** 起始边虚线（LTR 为左）；默认 hairline + line 色。 */
fun Modifier.dashedStart(color: Color = RaceColors.line, thick: Dp = RaceDims.hairline): Modifier = drawBehind {
    val t = thick.toPx()
    val dash = 4f * density
    // x = t/2 keeps the stroke inside from the start edge. RTL mirrors it to width − t/2.
    val x = if (layoutDirection == LayoutDirection.Ltr) t / 2f else size.width - t / 2f
    drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth = t, pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)))
}

/** 45° 斜条纹底（两色交替，每条 6dp），裁在元素边界内。 */
fun Modifier.stripes(a: Color, b: Color): Modifier = drawBehind {
    // Colour a fills the whole area first, and the b stripes are painted over it.
    drawRect(a)
    val w = 6f * density
    // clipRect with no arguments clips to the element's size, cutting off the parts of the slanted
    // stripes that overhang.
    clipRect {
        // Each stripe's top edge sits height px to the right of its bottom edge. Starting at
        // −height makes the first stripe's top span 0..w, so the top-left corner is covered.
        var x = -size.height
        while (x < size.width) {
            val path = Path().apply {
                moveTo(x, size.height); lineTo(x + w, size.height)
                lineTo(x + w + size.height, 0f); lineTo(x + size.height, 0f); close()
            }
            drawPath(path, b)
            // Stepping by 2w leaves one stripe width of colour a between b stripes. For example,
            // with w = 6px stripes start at −h, −h+12, −h+24 and so on.
            x += 2 * w
        }
    }
}

/** 硬阴影：向右下偏移 4dp 的实心墨色块，画在元素之下（需放在 background 之前）。 */
fun Modifier.hardShadow(offset: Dp = 4.dp, color: Color = RaceColors.ink): Modifier = drawBehind {
    val o = offset.toPx()
    // The block is the element's own size moved by o both ways. Only an o-wide band past the
    // bottom and right edges shows outside the element's area.
    drawRect(color, topLeft = Offset(o, o), size = size)
}
// endregion

/*
 * Builds the race screens' icons as Compose ImageVectors on a 24-unit viewport; each icon is built
 * on first access and then reused. Every icon except alipay goes through stroke, which turns SVG
 * path strings into black, round-capped lines and can add filled dots. The circle and rrect
 * helpers produce path text that is spliced into those calls. The alipay icon uses its own builder
 * so it can fill a colored rounded square and draw white strokes over it.
 */
package com.rensavan.feature.activity.race

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object RaceIcons {
    val back: ImageVector by lazy { stroke("M15 5l-7 7 7 7") }
    val share: ImageVector by lazy { stroke("M12 15V3M7.5 7.5 12 3l4.5 4.5M5 12.5V20h14v-7.5") }
    val chev: ImageVector by lazy { stroke("M9.5 6l6 6-6 6") }
    val plus: ImageVector by lazy { stroke("M12 5v14M5 12h14") }
    /**
     * Same path as plus, drawn with a 2.4 stroke instead of the default 1.8.
     */
    val plusBold: ImageVector by lazy { stroke("M12 5v14M5 12h14", strokeWidth = 2.4f) }
    val x: ImageVector by lazy { stroke("M6.5 6.5l11 11M17.5 6.5l-11 11") }
    val xBold: ImageVector by lazy { stroke("M6.5 6.5l11 11M17.5 6.5l-11 11", strokeWidth = 2.6f) }
    /**
     * The frame spans x 3.5 to 20.5 and y 4.5 to 19.5, because rrect takes a width and height
     * rather than an end corner.
     */
    val img: ImageVector by lazy { stroke(rrect(3.5f, 4.5f, 17f, 15f, 2f), circle(9f, 9.5f, 1.7f), "M4 17l5-4.5 3.5 3 3-2.5L20 17") }
    /**
     * The dot centers reuse the three lines' y values (6.5, 12, 17.5), so each bullet sits level
     * with its line.
     */
    val listBullet: ImageVector by lazy {
        stroke(
            "M9.5 6.5H20M9.5 12H20M9.5 17.5H20",
            dots = listOf(Triple(5f, 6.5f, .9f), Triple(5f, 12f, .9f), Triple(5f, 17.5f, .9f)),
        )
    }
    val quote: ImageVector by lazy { stroke("M5 6.5v11M9.5 8.5H19M9.5 12H19M9.5 15.5h6") }
    /**
     * The arc with radius 5 runs from (14, 11.5) to (14, 21.5), curving the arrow's tail downward.
     */
    val undo: ImageVector by lazy { stroke("M9 7.5 5 11.5l4 4", "M5.5 11.5H14a5 5 0 0 1 0 10h-2") }
    val search: ImageVector by lazy { stroke(circle(11f, 11f, 6.5f), "m16 16 4 4") }
    val lock: ImageVector by lazy { stroke(rrect(5f, 10.5f, 14f, 10f, 1f), "M8.5 10.5V7.5a3.5 3.5 0 0 1 7 0v3") }
    val check: ImageVector by lazy { stroke("M5 12.5l4.5 4.5L19 7.5") }
    val checkBold: ImageVector by lazy { stroke("M5 12.5l4.5 4.5L19 7.5", strokeWidth = 3f) }
    /**
     * No path strings are passed, so only the three dots are drawn.
     */
    val more: ImageVector by lazy { stroke(dots = listOf(Triple(5.5f, 12f, 1.3f), Triple(12f, 12f, 1.3f), Triple(18.5f, 12f, 1.3f))) }
    val chat: ImageVector by lazy { stroke("M4.5 5.5h15v10h-8l-4.5 3.5v-3.5H4.5z") }
    val drag: ImageVector by lazy { stroke("M12 4v16M8 8l4-4 4 4M8 16l4 4 4-4") }
    val copy: ImageVector by lazy { stroke(rrect(8.5f, 8.5f, 11f, 11f, 1f), "M15.5 8.5v-4h-11v11h4") }
    val alipay: ImageVector by lazy {
        ImageVector.Builder(defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f).apply {
            // The fill is a square with corner radius 5 that covers the viewport from 2 to 22 on
            // both axes.
            addPath(addPathNodes(rrect(2f, 2f, 20f, 20f, 5f)), fill = SolidColor(RaceColors.alipay))
            addPath(addPathNodes("M7 9h10M12 6.5v6.5M8.5 12.5h7c-1.2 3.4-4.4 5.4-8 5.8M11 15.5c2.2 1.1 4.3 2 6.5 2.8"), stroke = SolidColor(Color.White), strokeLineWidth = 1.7f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
        }.build()
    }

    private fun stroke(vararg paths: String, strokeWidth: Float = 1.8f, dots: List<Triple<Float, Float, Float>> = emptyList()) =
        ImageVector.Builder(defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f).apply {
            // Each string becomes one path; several subpaths in one string share its stroke
            // settings.
            paths.forEach { addPath(addPathNodes(it), stroke = SolidColor(Color.Black), strokeLineWidth = strokeWidth, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round) }
            // Each dot is both filled and stroked, so it looks wider than its radius by half the
            // stroke width: more's 1.3 dots at width 1.8 show a radius of 2.2.
            dots.forEach { (cx, cy, r) -> addPath(addPathNodes(circle(cx, cy, r)), fill = SolidColor(Color.Black), stroke = SolidColor(Color.Black), strokeLineWidth = strokeWidth, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round) }
        }.build()

    // SVG path data for a circle drawn as two half arcs
    private fun circle(cx: Float, cy: Float, r: Float) =
        "M${cx - r},${cy}a$r,$r 0 1,0 ${2 * r},0a$r,$r 0 1,0 ${-2 * r},0z"

    // SVG path data for a rounded rectangle with corner radius r
    private fun rrect(x: Float, y: Float, w: Float, h: Float, r: Float) =
        "M${x + r},${y}h${w - 2 * r}a$r,$r 0 0 1 $r,${r}v${h - 2 * r}a$r,$r 0 0 1 ${-r},${r}h${-(w - 2 * r)}a$r,$r 0 0 1 ${-r},${-r}v${-(h - 2 * r)}a$r,$r 0 0 1 $r,${-r}z"
}

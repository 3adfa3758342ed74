/*
 * Builds two lazily created vector images that stroke the same eight contour and wave paths in the
 * warm primary color, differing only in alpha and line width. drawWarmTopo shifts the canvas
 * transform, draws the given painter at a size scaled from the 320×200 viewport, then undoes the
 * shift.
 */
package com.rensavan.feature.common.warm

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 暖色地形装饰：主色描边的等高线与波浪线。
 *
 *  [warmTopoPattern]（α .17）用于普通暖背景；[warmTopoPatternBold]（α .3、线宽 1.5）为加深版。
 *
 *  ImageVector 构造较重 —— 两个值均惰性单例（by lazy），首次引用时才构建。*/
private val TOPO_PATHS = listOf(
    "M196 96c0-20 18-34 40-34s38 14 38 34-16 34-38 34-40-14-40-34z",
    "M172 98c0-34 30-56 64-56s60 24 60 56-26 56-62 56-62-24-62-56z",
    "M148 100c0-46 40-78 88-78s84 32 84 78-36 78-86 78-86-32-86-78z",
    "M124 102c0-58 52-100 112-100s106 42 106 100-46 100-108 100-110-42-110-100z",
    "M-20 40c40 8 64-10 104 0s56 34 92 24",
    "M-20 70c40 8 64-10 104 0s52 40 88 30",
    "M-20 100c40 8 60-8 96 2s48 46 80 40",
    "M-20 130c36 8 56-6 88 4s44 50 76 50",
)

val warmTopoPattern: ImageVector by lazy { warmTopoVector("warmTopo", alpha = 0.17f, strokeWidth = 1.0f) }

/** 加深版：主色 α .3 + 线宽 1.5。*/
val warmTopoPatternBold: ImageVector by lazy {
    warmTopoVector("warmTopoBold", alpha = 0.30f, strokeWidth = 1.5f)
}

/**
 * The viewport equals the default dp size, so one path unit is one dp when drawn at the default
 * size.
 */
private fun warmTopoVector(name: String, alpha: Float, strokeWidth: Float): ImageVector =
    ImageVector.Builder(name, defaultWidth = 320.dp, defaultHeight = 200.dp, viewportWidth = 320f, viewportHeight = 200f)
        .apply {
            TOPO_PATHS.forEach { d ->
                addPath(
                    pathData = PathParser().parsePathString(d).toNodes(),
                    stroke = SolidColor(WarmColors.primary.copy(alpha = alpha)),
                    strokeLineWidth = strokeWidth,
                )
            }
        }
        .build()

/** 把地形层画在画布右上方：宽 [width]（高按 320:200 比例），向右出血 [overflowRight]，
 *  顶部偏移 [top]。*/
fun DrawScope.drawWarmTopo(
    painter: VectorPainter,
    width: Dp = 300.dp,
    overflowRight: Dp = 40.dp,
    top: Dp = (-30).dp,
) {
    val w = width.toPx()
    // Keeps the 320:200 aspect ratio; for example, w = 300 gives h = 187.5.
    val h = 200f * w / 320f
    // Right-aligns the image, then pushes it past the edge: a 400px canvas with w = 300 and an
    // overflow of 40 gives dx = 140, so the image spans 140 to 440.
    val dx = size.width - w + overflowRight.toPx()
    val dy = top.toPx()
    drawContext.transform.translate(dx, dy)
    try {
        with(painter) { draw(size = Size(w, h)) }
    } finally {
        // Reverses the translation even if drawing throws, so later draws in this scope are not
        // offset.
        drawContext.transform.translate(-dx, -dy)
    }
}

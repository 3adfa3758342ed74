package com.rensavan.feature.share.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

/**
 * 单片光圈叶片。
 *
 * 轮廓：从 inner1 直线到 outer1，沿 [arc] 从 startDeg 扫过 sweepDeg 的弧段，
 * 再直线到 inner2，最后闭合。
 *
 * @param inner1   内顶点 1（轮廓起点）
 * @param outer1   外顶点 1（弧段之前的直边终点）
 * @param outer2   外顶点 2
 * @param inner2   内顶点 2（弧段之后的直边终点）
 * @param arc      弧段所在椭圆的外接矩形
 * @param startDeg 弧段起始角（度）
 * @param sweepDeg 弧段扫过的角度（度）
 */
class ApertureBlade(
    val inner1: Offset,
    val outer1: Offset,
    val outer2: Offset,
    val inner2: Offset,
    val arc: Rect,
    val startDeg: Float,
    val sweepDeg: Float,
) {
    /** 每次调用都得到一条独立的新 Path。 */
    fun toPath(): Path = Path().apply {
        moveTo(inner1.x, inner1.y)
        lineTo(outer1.x, outer1.y)
        // forceMoveTo is false, so the arc joins outer1 with a straight segment and the outline
        // stays one contour.
        arcTo(arc, startDeg, sweepDeg, false)
        lineTo(inner2.x, inner2.y)
        // Closing adds the edge from inner2 back to inner1.
        close()
    }
}

package com.rensavan.feature.route.replay.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

import com.rensavan.feature.route.replay.TimedPoint

/** 一段轨迹的绘制数据：时间范围、原始点、屏幕点与完整路径。 */
internal class SegDraw(
    val startMs: Long,
    val endMs: Long,
    val seg: List<TimedPoint>,
    val pts: List<Offset>,
    val full: Path,
)

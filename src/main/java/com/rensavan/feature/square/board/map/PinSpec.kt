package com.rensavan.feature.square.board.map

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/** 广场上的一根图钉：位置、颜色、点亮延迟与图标。 */
internal class PinSpec(
    val at: Offset,
    val color: Color,
    val delay: Float,
    val icon: (PlazaIcons) -> Painter,
)

package com.rensavan.feature.square.board.map

import androidx.compose.ui.graphics.painter.Painter

/** 图钉图标集合。 */
internal class PlazaIcons(
    val run: Painter,
    val bike: Painter,
    val shuttle: Painter,
    val basketball: Painter,
    val soccer: Painter,
    val people: Painter,
    val heart: Painter,
)

/*
 * Gives each shadow level a height plus ambient and spot colors, matched by the lv prefix.
 */
package com.rensavan.design.generated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 生成的阴影层级 token：每级包含高度与 ambient/spot 阴影色。
 */
object SbElevationGenerated {
    val lv0_dp = 0.dp
    val lv0_ambient = Color(0x00000000)
    val lv0_spot = Color(0x00000000)
    val lv1_dp = 1.dp
    /**
     * Ambient equals spot at each level; alpha rises 0x0A, 0x0F, 0x1A over neutral_ink's RGB.
     */
    val lv1_ambient = Color(0x0A1F1D1A)
    val lv1_spot = Color(0x0A1F1D1A)
    val lv2_dp = 4.dp
    val lv2_ambient = Color(0x0F1F1D1A)
    val lv2_spot = Color(0x0F1F1D1A)
    val lv3_dp = 8.dp
    val lv3_ambient = Color(0x1A1F1D1A)
    val lv3_spot = Color(0x1A1F1D1A)
}

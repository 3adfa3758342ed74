/*
 * Defines the text style scale as Compose TextStyles, each fixing font size, weight and line
 * height in sp. Weights use the numeric scale, from 400 regular to 700 bold.
 */
package com.rensavan.design.generated

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbFontFamily

/**
 * 生成的字体排版 token。
 */
object SbTypeGenerated {
    val displayLg = TextStyle(fontSize = 32.sp, fontWeight = FontWeight(700), lineHeight = 38.sp)
    val headlineLg = TextStyle(fontSize = 24.sp, fontWeight = FontWeight(700), lineHeight = 30.sp)
    val headlineMd = TextStyle(fontSize = 20.sp, fontWeight = FontWeight(700), lineHeight = 26.sp)
    val titleMd = TextStyle(fontSize = 17.sp, fontWeight = FontWeight(600), lineHeight = 24.sp)
    val bodyLg = TextStyle(fontSize = 15.sp, fontWeight = FontWeight(400), lineHeight = 22.sp)
    /**
     * Line height runs 4 to 7 sp above font size; here 13 sp text sits on 20 sp lines, 7 sp of
     * leading.
     */
    val bodyMd = TextStyle(fontSize = 13.sp, fontWeight = FontWeight(400), lineHeight = 20.sp)
    val labelMd = TextStyle(fontSize = 12.sp, fontWeight = FontWeight(500), lineHeight = 16.sp)
    val labelSm = TextStyle(fontSize = 10.sp, fontWeight = FontWeight(500), lineHeight = 14.sp)
    /**
     * The only style that sets a font family. The others leave it unset, so their family comes
     * from any style they are merged with.
     */
    val numLg = TextStyle(fontSize = 28.sp, fontWeight = FontWeight(700), fontFamily = SbFontFamily.num, lineHeight = 32.sp)
}

/*
 * Builds Compose TextStyles for the race screens. baseStyle sets size, letter spacing and line
 * height, and each public factory copies it with a weight and one of the families read from
 * LocalRaceFonts. The factories are composable only because they read that local, so they must run
 * under RaceTheme.
 */
package com.rensavan.feature.activity.race

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * RACE 排版工厂 — 直接 `Text(text=..., style = RaceText.heavy(18f))`；
 * 需要叠强调样式用 `RaceText.heavy(18f).copy(...)`。
 *
 * - 字族经 [LocalRaceFonts] 取（heavy / bebas / mono / body）；
 * - letterEm 单位为 em（与 CSS letter-spacing 一致，0.08 ≈ 0.08em）；
 * - lh 为行高倍数，行高 = size × lh。
 */
object RaceText {
    // 行高多出的空间上下均分，不裁掉首行上方与末行下方的留白。
    private val halfLeading = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    )

    internal fun lhStyle(lh: Float): LineHeightStyle = halfLeading
    /**
     * Line height is size times lh, e.g. size 18 with lh 1.5 gives 27sp; letterEm 0.08 at 18sp
     * spaces glyphs about 1.44sp apart.
     */
    internal fun baseStyle(size: Float, letterEm: Float, lh: Float) = TextStyle(
        fontSize = size.sp,
        letterSpacing = letterEm.em,
        lineHeight = (size * lh).sp,
        lineHeightStyle = lhStyle(lh),
    )

    @Composable
    fun heavy(size: Float, letterEm: Float = 0.0f, lh: Float = 1.5f) = baseStyle(size, letterEm, lh)
        .copy(fontWeight = FontWeight.Black, fontFamily = LocalRaceFonts.current.heavy)

    /**
     * Parameter order differs from heavy: the second positional argument is lh, so bebas(40f,
     * 0.9f) sets line height, not spacing.
     */
    @Composable
    fun bebas(size: Float, lh: Float = 1.0f, letterEm: Float = 0.01f) = baseStyle(size, letterEm, lh)
        .copy(fontWeight = FontWeight.Normal, fontFamily = LocalRaceFonts.current.bebas)

    @Composable
    fun mono(size: Float = 10.5f, letterEm: Float = 0.14f, lh: Float = 1.5f) = baseStyle(size, letterEm, lh)
        .copy(fontWeight = FontWeight.Normal, fontFamily = LocalRaceFonts.current.mono)

    @Composable
    fun sans(size: Float, weight: FontWeight = FontWeight.Normal, lh: Float = 1.5f, letterEm: Float = 0.0f) =
        baseStyle(size, letterEm, lh)
            .copy(fontWeight = weight, fontFamily = LocalRaceFonts.current.body)
}

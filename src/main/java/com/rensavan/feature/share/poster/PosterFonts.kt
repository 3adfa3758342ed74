package com.rensavan.feature.share.poster

import androidx.compose.ui.text.font.FontFamily

/** 海报渲染用的字体族。 */
class PosterFonts(
    val heavy: FontFamily,   // 粗体字体族
    val body: FontFamily,    // 正文字体族
    val mono: FontFamily,    // 等宽字体族
)

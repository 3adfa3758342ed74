/*
 * A Text that references cn, en or num picks up a change made here without edits at its call site.
 */
package com.rensavan.design

import androidx.compose.ui.text.font.FontFamily

/**
 * 字体出口，供 Compose Text 引用；目前三套均为 FontFamily.Default。
 */
object SbFontFamily {
    val cn: FontFamily = FontFamily.Default
    val en: FontFamily = FontFamily.Default
    val num: FontFamily = FontFamily.Default
}

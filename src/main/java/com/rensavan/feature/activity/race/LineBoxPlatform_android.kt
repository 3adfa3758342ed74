package com.rensavan.feature.activity.race

/**
 * Whether the platform pads a line height below the font's natural metrics; always true on Android.
 */
internal fun padsSubNaturalLineHeight(lineHeightSp: Float, fontSizeSp: Float): Boolean = true

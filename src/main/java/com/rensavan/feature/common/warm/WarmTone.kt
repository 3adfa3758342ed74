package com.rensavan.feature.common.warm

import androidx.compose.ui.graphics.Color

/** 暖色色调对：bg 为浅底色，fg 为其上的图标 / 文字色。 */
data class WarmTone(val bg: Color, val fg: Color)

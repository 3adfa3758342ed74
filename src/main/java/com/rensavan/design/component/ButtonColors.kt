package com.rensavan.design.component

import androidx.compose.ui.graphics.Color

// Background, foreground and optional border colors of a button.
internal data class ButtonColors(val bg: Color, val fg: Color, val border: Color?)

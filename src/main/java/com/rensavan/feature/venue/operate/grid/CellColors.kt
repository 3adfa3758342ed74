package com.rensavan.feature.venue.operate.grid

import androidx.compose.ui.graphics.Color

/**
 * File-private bundle of background, border and text colors plus a label.
 */
private data class CellColors(val bg: Color, val border: Color, val text: Color, val label: String)

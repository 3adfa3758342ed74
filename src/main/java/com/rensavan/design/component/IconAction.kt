package com.rensavan.design.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon action with a click handler and optional content description and tint.
 */
data class IconAction(
    val icon: ImageVector,
    val onClick: () -> Unit,
    val contentDescription: String? = null,
    val tint: Color? = null,
)

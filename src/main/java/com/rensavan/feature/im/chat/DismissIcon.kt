/*
 * Draws a white Close icon identical to CloseIcon, with the same content description and no click
 * handling.
 */
package com.rensavan.feature.im.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun DismissIcon() {
    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
}

/*
 * Draws the Mood icon tinted with the design system's ink2 neutral colour, with an expression
 * content description.
 */
package com.rensavan.feature.im.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mood
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors

@Composable
internal fun MoodIcon() {
    Icon(Icons.Filled.Mood, contentDescription = "表情", tint = SbColors.Neutral.ink2)
}

/*
 * Draws an Add icon tinted ink2 from the design system, with a content description meaning more
 * and no click handling.
 */
package com.rensavan.feature.im.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors

@Composable
internal fun MoreIcon() {
    Icon(Icons.Filled.Add, contentDescription = "更多", tint = SbColors.Neutral.ink2)
}

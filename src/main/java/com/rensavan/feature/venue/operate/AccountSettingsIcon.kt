/*
 * Draws the filled settings gear icon, tinted with the neutral ink3 colour, with a Chinese content
 * description for screen readers.
 */
package com.rensavan.feature.venue.operate

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors

@Composable
fun AccountSettingsIcon() {
    // The icon sets no click handler, so any click handling has to come from the caller.
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "账号设置",
        tint = SbColors.Neutral.ink3,
    )
}

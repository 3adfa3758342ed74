/*
 * Draws a back arrow that mirrors in right-to-left layouts, tinted with the neutral ink color and
 * labelled "返回" for accessibility.
 */
package com.rensavan.feature.common.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors

@Composable
internal fun ChatLocationBubbleIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = SbColors.Neutral.ink,
    )
}

package com.rensavan.feature.profile.records.session

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors

/**
 * Close icon for removing an image.
 */
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "移除图片",
        modifier = Modifier.size(16.dp),
        tint = SbColors.Neutral.surface,
    )
}

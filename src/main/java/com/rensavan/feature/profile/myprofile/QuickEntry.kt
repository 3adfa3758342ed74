package com.rensavan.feature.profile.myprofile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 快捷入口：标签、图标、底色、图标色、数字角标与点击回调。 */
internal data class QuickEntry(
    val label: String, val icon: ImageVector, val tint: Color, val iconColor: Color, val badge: Int, val onClick: () -> Unit,
)

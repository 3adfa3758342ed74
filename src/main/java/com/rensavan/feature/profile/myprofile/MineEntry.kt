package com.rensavan.feature.profile.myprofile

import androidx.compose.ui.graphics.vector.ImageVector

/** "我" tab 列表入口。 */
data class MineEntry(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val badge: Int,
    val onClick: () -> Unit,
)

package com.rensavan.design.component

import androidx.compose.ui.graphics.vector.ImageVector

/** TabBar 的单个 item。 */
data class TabItem(val id: String, val label: String, val icon: ImageVector)

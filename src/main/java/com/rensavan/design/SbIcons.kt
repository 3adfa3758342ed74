package com.rensavan.design

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/** 设计系统统一图标出口。 */
object SbIcons {
    /** 返回（随布局方向镜像）。 */
    val serveBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack

    /** 关闭 / 移除。 */
    val x: ImageVector get() = Icons.Filled.Close
}

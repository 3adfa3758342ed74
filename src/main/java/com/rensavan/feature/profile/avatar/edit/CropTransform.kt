package com.rensavan.feature.profile.avatar.edit

import androidx.compose.ui.geometry.Offset

/**
 * 裁剪编辑器的当前变换:[scale] 为源图像素到屏幕像素的缩放,[offset] 为图像中心相对裁剪框中心的偏移。
 */
data class CropTransform(
    val scale: Float,
    val offset: Offset,
)

package com.rensavan.feature.route.map

import androidx.compose.ui.graphics.ImageBitmap

/**
 * 实时头像浮标：地图在 [position] 处画 [image]。
 * [key] 变了才换 icon，避免每帧重建。
 */
data class SbMapAvatar(
    val position: LatLng,
    val image: ImageBitmap,
    val key: String,
)

/*
 * Stateless helpers for the image viewer: page counter text, zoom constants, pan clamping and the
 * double-tap zoom toggle.
 */
@file:JvmName("ImageGalleryKt")

package com.rensavan.feature.common.ui.gallery

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * 计数器文案，单张不显示（返回 null）。
 */
fun galleryCounter(page: Int, total: Int): String? =
    if (total <= 1) null else "${page + 1} / $total"

/** 最大缩放倍数。 */
const val GALLERY_MAX_SCALE = 4f
/**
 * Target zoom for a double tap from a near-unscaled state.
 */
const val GALLERY_DOUBLE_TAP_SCALE = 2.5f

/**
 * 按当前缩放钳制平移量，保证放大后图片不脱离视图。
 * scale<=1 时无平移空间。
 */
fun clampPan(offset: Offset, scale: Float, viewport: Size): Offset {
    if (scale <= 1f) return Offset.Zero
    // Scaled content overhangs each side by half its extra size, so scale 2 on a 1000-wide
    // viewport allows ±500.
    val limitX = viewport.width * (scale - 1f) / 2f
    val limitY = viewport.height * (scale - 1f) / 2f
    return Offset(offset.x.coerceIn(-limitX, limitX), offset.y.coerceIn(-limitY, limitY))
}

/** 双击切换：已放大→复位，未放大→放大到双击档位（微缩放视为未放大）。 */
fun nextScaleOnDoubleTap(current: Float): Float =
    if (current > 1.01f) 1f else GALLERY_DOUBLE_TAP_SCALE

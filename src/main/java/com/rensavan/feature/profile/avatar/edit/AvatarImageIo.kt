/*
 * Bitmap helpers that draw onto a new ImageBitmap through a Canvas and leave the source unchanged.
 * rotate90 backs the view model's rotate, while renderAvatar crops a region and scales it to a
 * square.
 */
package com.rensavan.feature.profile.avatar.edit

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

/** 顺时针旋转 90°:新画布尺寸为 (src.height, src.width),平移后旋转再画入 src。 */
internal fun rotate90(src: ImageBitmap): ImageBitmap {
    val out = ImageBitmap(src.height, src.width)
    val c = Canvas(out)
    // For a 400×300 source the output is 300×400. Each point (x, y) lands at (300−y, x), so (0,0)
    // goes to (300,0) and (400,300) goes to (0,400).
    c.translate(src.height.toFloat(), 0f)
    c.rotate(90f)
    c.drawImage(src, Offset.Zero, Paint())
    return out
}

/** 把 src 中 [rect] 区域渲染为 size×size 的头像(高质量过滤)。 */
internal fun renderAvatar(src: ImageBitmap, rect: IntRect, size: Int): ImageBitmap {
    val out = ImageBitmap(size, size)
    val c = Canvas(out)
    // A non-square rect is stretched, so a 200×100 region drawn at size 100 is halved in width
    // only.
    val paint = Paint().apply { filterQuality = FilterQuality.High }
    c.drawImageRect(
        image = src,
        srcOffset = IntOffset(rect.left, rect.top),
        srcSize = IntSize(rect.width, rect.height),
        dstOffset = IntOffset.Zero,
        dstSize = IntSize(size, size),
        paint = paint,
    )
    return out
}

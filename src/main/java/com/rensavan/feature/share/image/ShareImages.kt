package com.rensavan.feature.share.image

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/** Image geometry and thumbnail sizing for share cards. */

/** Max bytes for a share thumbnail. */
private const val BACKEND_THUMB_MAX_BYTES = 32_768

/**
 * True center-crop of a [srcW]×[srcH] image into a [dstW]×[dstH] frame (CSS `object-fit:cover`):
 * the max centered rect at the destination aspect.
 */
fun coverCropRect(srcW: Int, srcH: Int, dstW: Int, dstH: Int): IntRect {
    // Zero or negative sizes are clamped to 1, so the aspect division never divides by zero and
    // the rect is never empty.
    val sw = srcW.coerceAtLeast(1)
    val sh = srcH.coerceAtLeast(1)
    val targetAspect = dstW.coerceAtLeast(1).toDouble() / dstH.coerceAtLeast(1)
    // Example: a 400×200 source into a 100×100 frame has aspect 2 > 1, so keep = 200, x = 100 and
    // the rect is (100, 0, 300, 200).
    return if (sw.toDouble() / sh > targetAspect) { // too wide → crop the sides
        // Rounding could overshoot the source, so keep is bounded to 1..sw.
        val keep = (sh * targetAspect).roundToInt().coerceIn(1, sw)
        // Integer halving puts an odd leftover pixel on the right, or at the bottom in the other
        // branch.
        val x = (sw - keep) / 2
        IntRect(x, 0, x + keep, sh)
    } else { // too tall → crop top/bottom
        val keep = (sw / targetAspect).roundToInt().coerceIn(1, sh)
        val y = (sh - keep) / 2
        IntRect(0, y, sw, y + keep)
    }
}

/**
 * Multi-stage shrink to fit [maxBytes]: each of [sides] is tried in order, and for each side
 * each of [qualities]; returns the first non-empty encoding that fits, else `null`.
 *
 * Generic over the bitmap type: the caller supplies the [scale] and [encode] steps.
 */
internal fun <T> makeThumb(
    src: T,
    maxBytes: Int,
    scale: (src: T, side: Int) -> T,
    encode: (bitmap: T, quality: Int) -> ByteArray,
    sides: List<Int> = listOf(150, 100),
    qualities: List<Int> = listOf(85, 75, 65, 55, 45, 35),
): ByteArray? {
    // Each side is scaled once and reused for every quality. With the default lists, the first hit
    // is the largest side at the highest quality that fits.
    for (side in sides) {
        val scaled = scale(src, side)
        for (quality in qualities) {
            val bytes = encode(scaled, quality)
            // An empty array means the encode failed, so it is skipped rather than counted as
            // fitting.
            if (bytes.isNotEmpty() && bytes.size <= maxBytes) return bytes
        }
    }
    // This is reached only when even the last side at the last quality is too large or fails to
    // encode.
    return null
}

/**
 * Center-crop to a square (via [coverCropRect]) then scale to [side]² with medium-quality
 * filtering.
 */
fun ImageBitmap.centerCropSquare(side: Int): ImageBitmap {
    val crop = coverCropRect(width, height, side, side)
    val out = ImageBitmap(side, side)
    val canvas = Canvas(out)
    // White background behind the drawn image.
    canvas.drawRect(0f, 0f, side.toFloat(), side.toFloat(), Paint().apply { color = Color.White })
    canvas.drawImageRect(
        image = this,
        srcOffset = IntOffset(crop.left, crop.top),
        srcSize = IntSize(crop.width, crop.height),
        dstOffset = IntOffset.Zero,
        dstSize = IntSize(side, side),
        paint = Paint().apply { filterQuality = FilterQuality.Medium },
    )
    return out
}

/**
 * Build a centered-square JPEG thumbnail of at most [BACKEND_THUMB_MAX_BYTES] bytes, using
 * [makeThumb] with its default sides and qualities and [centerCropSquare] framing.
 */
fun webThumbJpeg(src: ImageBitmap): ByteArray? =
    makeThumb(
        src = src,
        maxBytes = BACKEND_THUMB_MAX_BYTES,
        scale = { bmp, side -> bmp.centerCropSquare(side) },
        encode = { bmp, quality -> bmp.encodeJpeg(quality) },
    )

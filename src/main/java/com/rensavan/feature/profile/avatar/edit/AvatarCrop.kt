package com.rensavan.feature.profile.avatar.edit

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Pure, stable pan/zoom math for the crop editor.
 *
 * All coordinates are local to the centered crop frame (origin = frame center) unless stated
 * otherwise. Source space is pixels of the decoded image.
 */
object AvatarCrop {
    /** Minimum scale is the "cover" scale: the frame always sits fully inside the photo. */
    fun coverScale(imgSize: IntSize, frame: Float): Float =
        frame / min(imgSize.width, imgSize.height).coerceAtLeast(1)

    fun initial(imgSize: IntSize, frame: Float): CropTransform =
        CropTransform(coverScale(imgSize, frame), Offset.Zero)

    const val MAX_ZOOM = 4f

    fun clamp(t: CropTransform, imgSize: IntSize, frame: Float): CropTransform {
        val cover = coverScale(imgSize, frame)
        // Scale stays between cover, which is fully zoomed out, and MAX_ZOOM times cover.
        val scale = t.scale.coerceIn(cover, cover * MAX_ZOOM)
        // The crop window (frame scaled to source units) must stay inside the source image.
        val halfW = ((imgSize.width * scale - frame) / 2f).coerceAtLeast(0f)
        val halfH = ((imgSize.height * scale - frame) / 2f).coerceAtLeast(0f)
        // Offset may move only by the slack on each axis. Example: a 1000x800 image with a 300 px
        // frame gives cover 0.375, so the image shows at 375x300, halfW is 37.5 and halfH is 0.
        val x = t.offset.x.coerceIn(-halfW, halfW)
        val y = t.offset.y.coerceIn(-halfH, halfH)
        return CropTransform(scale, Offset(x, y))
    }

    fun pan(t: CropTransform, imgSize: IntSize, frame: Float, delta: Offset): CropTransform =
        clamp(t.copy(offset = t.offset + delta), imgSize, frame)

    /**
     * Zoom about [focus] (frame-local): the image point under [focus] stays in place, except where
     * the clamp engages afterwards.
     */
    fun zoomAround(
        t: CropTransform,
        imgSize: IntSize,
        frame: Float,
        factor: Float,
        focus: Offset,
    ): CropTransform {
        val cover = coverScale(imgSize, frame)
        val scale = (t.scale * factor).coerceIn(cover, cover * MAX_ZOOM)
        // Uses the ratio after clamping, not the raw factor, so the focus stays fixed even at the
        // zoom limits.
        val k = scale / t.scale
        // Scales the offset's distance from focus by k, which keeps sourcePointAt(focus)
        // unchanged.
        val newOffset = focus + (t.offset - focus) * k
        return clamp(CropTransform(scale, newOffset), imgSize, frame)
    }

    /** Zoom level relative to cover (1f == fully zoomed out). */
    fun zoomOf(t: CropTransform, imgSize: IntSize, frame: Float): Float =
        t.scale / coverScale(imgSize, frame)

    fun withZoom(
        t: CropTransform,
        imgSize: IntSize,
        frame: Float,
        zoom: Float,
    ): CropTransform {
        val cover = coverScale(imgSize, frame)
        // Chosen so that t.scale * factor equals zoom * cover, zooming about the frame center.
        val factor = (zoom * cover / t.scale)
        return zoomAround(t, imgSize, frame, factor, Offset.Zero)
    }

    fun doubleTap(
        t: CropTransform,
        imgSize: IntSize,
        frame: Float,
        focus: Offset,
    ): CropTransform =
        if (zoomOf(t, imgSize, frame) > 1.01f) {
            // Any zoom above 1.01 resets to cover, centered. The margin absorbs float drift around
            // 1.
            initial(imgSize, frame)
        } else {
            zoomAround(t, imgSize, frame, DOUBLE_TAP_ZOOM, focus)
        }

    /** Source-image point under a frame-local point. */
    fun sourcePointAt(t: CropTransform, imgSize: IntSize, p: Offset): Offset =
        Offset(
            imgSize.width / 2f + (p.x - t.offset.x) / t.scale,
            imgSize.height / 2f + (p.y - t.offset.y) / t.scale,
        )

    /** Source rect (the frame, mapped through the transform) ready for drawImageRect. Square. */
    fun cropRect(t: CropTransform, imgSize: IntSize, frame: Float): IntRect {
        // Frame side in source pixels. Example: frame 300 at scale 0.75 gives 400. The result
        // stays between 1 and the shorter image side.
        val side = (frame / t.scale)
            .roundToInt()
            .coerceIn(1, min(imgSize.width, imgSize.height).coerceAtLeast(1))
        val center = sourcePointAt(t, imgSize, Offset.Zero)
        // Rounding can leave the rect slightly outside the image. The clamp pulls it back inside.
        val left = (center.x - side / 2f).roundToInt()
            .coerceIn(0, (imgSize.width - side).coerceAtLeast(0))
        val top = (center.y - side / 2f).roundToInt()
            .coerceIn(0, (imgSize.height - side).coerceAtLeast(0))
        return IntRect(left, top, left + side, top + side)
    }

    const val DOUBLE_TAP_ZOOM = 2f
    const val OUTPUT_SIZE = 640

    /**
     * Never upscales: a 400 px crop stays 400 and a 1200 px crop becomes 640.
     */
    fun outputSize(cropSide: Int): Int = min(OUTPUT_SIZE, cropSide).coerceAtLeast(1)
}

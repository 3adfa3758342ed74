/*
 * Produces a circular avatar marker bitmap for the route map, with an optional halo.
 * rememberAvatarMarkerImage keeps the photo in state keyed by url and loads it in a
 * LaunchedEffect. A keyed remember then redraws through drawAvatarMarker whenever the photo
 * arrives or an input changes. Until a photo is set, including for a null or blank url, the gender
 * cartoon painter fills the inner disc. drawAvatarMarker paints halo, ring, white gap and clipped
 * avatar in that order, because each later layer covers part of the earlier ones.
 */
package com.rensavan.feature.route.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCartoon
import com.rensavan.feature.share.image.loadBitmapForDrawing
import kotlin.math.roundToInt

/**
 * Builds a marker bitmap: a warm-palette ring + a circular-cropped avatar (the member's photo,
 * or the cartoon fallback for [gender]). Drawing via [Canvas]/[CanvasDrawScope] into an
 * [ImageBitmap] keeps it inside Compose's draw pipeline (clip + draw-image/vector), so both a
 * real photo and the vector work.
 */
@Composable
fun rememberAvatarMarkerImage(
    url: String?,
    gender: String?,
    halo: Boolean,
    sizeDp: Int = 44,
): ImageBitmap? {
    val context = LocalContext.current
    val density = LocalDensity.current
    val cartoon = rememberVectorPainter(SbCartoon.forGender(gender))
    // Keyed by url, so a new url resets photo to null and the cartoon shows until the new load
    // assigns a result.
    var photo by remember(url) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url) {
        // With a null or blank url nothing is loaded and photo stays null.
        if (!url.isNullOrBlank()) photo = loadBitmapForDrawing(context, url)
    }
    // Density is keyed by its scale factor rather than the object itself, so only a real density
    // change forces a redraw.
    return remember(photo, cartoon, density.density, halo, sizeDp) {
        drawAvatarMarker(photo, cartoon, halo, sizeDp, density)
    }
}

private fun drawAvatarMarker(
    photo: ImageBitmap?,
    cartoon: Painter,
    halo: Boolean,
    sizeDp: Int,
    density: Density,
): ImageBitmap {
    val sizePx = with(density) { sizeDp.dp.toPx() }
    // The halo widens the bitmap but not the ring; for example 44dp at density 2 gives 88px, and
    // with halo 140.8px, which rounds to a 141px square.
    val outer = if (halo) sizePx * 1.6f else sizePx
    // Keeps the bitmap at least 1px so ImageBitmap never gets a zero size, for example when sizeDp
    // is 0.
    val sizeInt = outer.roundToInt().coerceAtLeast(1)
    val bitmap = ImageBitmap(sizeInt, sizeInt)
    val center = sizeInt / 2f
    val ringWidth = with(density) { 3.dp.toPx() }
    val gap = with(density) { 2.dp.toPx() }
    val scope = CanvasDrawScope()
    val layoutDirection = LayoutDirection.Ltr
    scope.draw(density, layoutDirection, Canvas(bitmap), Size(sizeInt.toFloat(), sizeInt.toFloat())) {
        val c = Offset(center, center)
        // Halo: a soft same-hue disc behind the avatar.
        if (halo) drawCircle(color = SbColors.Warm.primary.copy(alpha = 0.25f), radius = outer / 2f, center = c)
        // Warm ring; a white gap separates it from the avatar.
        drawCircle(color = SbColors.Warm.primary, radius = sizePx / 2f, center = c)
        // Covers all but the outer ringWidth of the primary disc, so only a band of the ring stays
        // visible.
        drawCircle(color = Color.White, radius = sizePx / 2f - ringWidth, center = c)
        // For 88px with 3dp = 6px and 2dp = 4px, this gives 44 - 6 - 4 = 34px.
        val innerR = sizePx / 2f - ringWidth - gap
        // Clip to the inner disc, then draw the avatar photo or the cartoon fallback inside it.
        clipPath(Path().apply { addOval(Rect(center = c, radius = innerR)) }) {
            if (photo != null) {
                // Takes a centered square from the photo; for 300x200 the side is 200 and the
                // source offset is (50, 0).
                val side = minOf(photo.width, photo.height)
                val src = IntOffset((photo.width - side) / 2, (photo.height - side) / 2)
                drawImage(
                    image = photo,
                    srcOffset = src,
                    srcSize = IntSize(side, side),
                    dstOffset = IntOffset((center - innerR).roundToInt(), (center - innerR).roundToInt()),
                    dstSize = IntSize((2 * innerR).roundToInt().coerceAtLeast(1), (2 * innerR).roundToInt().coerceAtLeast(1)),
                )
            } else {
                // Moves the origin to the inner disc's top-left corner, because the painter draws
                // from (0,0) into the given size.
                translate(center - innerR, center - innerR) {
                    val px = (2 * innerR).roundToInt().coerceAtLeast(1).toFloat()
                    with(cartoon) { draw(Size(px, px)) }
                }
            }
        }
    }
    return bitmap
}

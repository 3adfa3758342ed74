/*
 * Shows a chat image or video thumbnail whose box size follows the media's aspect ratio once it is
 * known, with a skeleton-coloured square until then. The aspectRatio and animated state are kept
 * per model and are filled from the size and gif flag passed to onLoaded, which is handed to
 * AnimatedNetworkImage as onImageInfo. Each change to that state recomposes the box with new
 * bounds from chatMediaBounds.
 */
package com.rensavan.feature.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors

@Composable
fun ChatMediaThumbnail(
    model: Any?,
    url: String?,
    modifier: Modifier = Modifier,
    isVideo: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
) {
    // Keyed on model, so a new image starts over from the square fallback instead of keeping the
    // previous image's ratio.
    var aspectRatio by remember(model) { mutableStateOf<Float?>(null) }
    var animated by remember(model) { mutableStateOf(isGifUrl(model as? String)) }
    val bounds = chatMediaBounds(aspectRatio, animated)
    // The height check avoids dividing by zero, and the gif flag only ever turns animated on,
    // never off.
    val onLoaded = { width: Int, height: Int, gif: Boolean ->
        if (height > 0) aspectRatio = width.toFloat() / height
        if (gif) animated = true
    }
    // Clicks are attached only when a handler exists, so a thumbnail with no handlers takes no
    // clicks.
    val clickModifier = if (onClick != null || onLongClick != null) {
        Modifier.combinedClickable(onClick = { onClick?.invoke() }, onLongClick = onLongClick)
    } else Modifier
    // The background turns transparent only for animated media with a known ratio; static images
    // keep the skeleton colour behind them.
    Box(
        modifier = modifier
            .width(bounds.width)
            .height(bounds.height)
            .clip(RoundedCornerShape(12.dp))
            .background(if (animated && aspectRatio != null) Color.Transparent else SbColors.Functional.skeleton)
            .then(clickModifier),
        contentAlignment = Alignment.Center,
    ) {
        AnimatedNetworkImage(
            model = model,
            contentDescription = url,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize(),
            onImageInfo = onLoaded,
        )
        // The play icon is drawn last, so it sits on top of the image.
        if (isVideo) {
            Icon(Icons.Filled.PlayCircle, contentDescription = "播放", tint = androidx.compose.ui.graphics.Color.White, modifier = Modifier.size(48.dp))
        }
    }
}

// Fits the media into the thumbnail bounds, keeping its aspect ratio within 0.6..1.7.
fun chatMediaBounds(aspectRatio: Float?, animated: Boolean): DpSize {
    // Animated media fit a 120 by 120 box, and static media fit 176 by 208.
    val maxWidth = if (animated) 120f else 176f
    val maxHeight = if (animated) 120f else 208f
    // With no ratio yet, the box is a square of 96 for animated media or 128 for static media.
    if (aspectRatio == null) {
        val fallback = if (animated) 96f else 128f
        return DpSize(fallback.dp, fallback.dp)
    }
    val clamped = aspectRatio.coerceIn(0.6f, 1.7f)
    // Media wider than the box fill its width, and narrower media fill its height. Static example:
    // the box ratio is 176/208, about 0.846. A ratio of 1.5 gives 176 by about 117.3, and a ratio
    // of 0.5 is clamped to 0.6, giving about 124.8 by 208.
    return if (clamped >= maxWidth / maxHeight) {
        DpSize(maxWidth.dp, (maxWidth / clamped).dp)
    } else {
        DpSize((maxHeight * clamped).dp, maxHeight.dp)
    }
}

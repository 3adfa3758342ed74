package com.rensavan.feature.common.ui.gallery

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import coil3.compose.AsyncImage
import com.rensavan.feature.common.nav.PlatformBackHandler

/**
 * 全屏图片查看器：可左右翻页、双指缩放，单击图片、关闭按钮或返回键关闭。
 */
@Composable
fun ImageGalleryViewer(gallery: ImageGallery, onDismiss: () -> Unit) {
    // The back key closes the viewer through the same onDismiss used by the close button and by a
    // single tap on an image.
    PlatformBackHandler(onBack = onDismiss)
    // Clamps the requested start page into the list, so a startIndex of 7 with 3 urls opens page 2
    // and a negative startIndex opens page 0.
    val startIndex = gallery.startIndex.coerceIn(0, gallery.urls.lastIndex)
    val pagerState = rememberPagerState(initialPage = startIndex) { gallery.urls.size }
    // 每页的缩放状态：放大后禁止翻页手势，避免拖动缩放与翻页冲突。
    val scales = remember(gallery) { mutableStateMapOf<Int, Float>() }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Pages that have never reported a scale count as 1f. When the current page is zoomed past
        // 1f, swiping between pages is switched off.
        val pageScale = scales[pagerState.currentPage] ?: 1f
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            userScrollEnabled = pageScale <= 1f,
            key = { it },
        ) { page ->
            val url = gallery.urls[page]
            // Each page writes its own scale into the shared map under its page index, and that
            // value gates pager scrolling above.
            ZoomableImage(
                url = url,
                onScaleChange = { scales[page] = it },
                onTap = onDismiss,
            )
        }

        // The counter text is shown only when galleryCounter returns a non-null label for the
        // current page and the total count.
        galleryCounter(pagerState.currentPage, gallery.urls.size)?.let { label ->
            Text(
                text = label,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .systemBarsPadding()
                    .padding(top = 14.dp),
            )
        }

        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .systemBarsPadding()
                .padding(4.dp),
            content = { Icon(Icons.Rounded.Close, contentDescription = "关闭", tint = Color.White) },
        )
    }
}

/** 单张可缩放/平移的图片。 */
@Composable
private fun ZoomableImage(
    url: String,
    onScaleChange: (Float) -> Unit,
    onTap: () -> Unit,
) {
    // Scale, offset and viewport size belong to one page's ZoomableImage. The viewport stays
    // Size.Zero until the first onSizeChanged call.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    var viewport by remember { mutableStateOf(Size.Zero) }

    // Stores the new scale first, so the offset is clamped against the new scale rather than the
    // old one. It then reports the scale so the pager can update its scroll gating.
    fun applyZoom(newScale: Float, newOffset: Offset) {
        scale = newScale
        offset = clampPan(newOffset, newScale, viewport)
        onScaleChange(newScale)
    }

    AsyncImage(
        model = url,
        contentDescription = "图片",
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { viewport = it.toSize() }
            .pointerInput(Unit) {
                // Taps are handled in a separate pointerInput from the pinch loop below.
                detectTapGestures(
                    onTap = { onTap() },
                    // 双击切换缩放倍数
                    onDoubleTap = { applyZoom(nextScaleOnDoubleTap(scale), Offset.Zero) },
                )
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The down is awaited even if the tap detector has already consumed it, so
                    // both handlers see every gesture.
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        val count = event.changes.count { it.pressed }
                        // A one-finger drag at scale 1 is left alone so the pager can use it. Two
                        // or more fingers, or any drag while zoomed, pans and zooms the image.
                        if (count >= 2 || scale > 1f) {
                            // For example, scale 3 with a zoom factor of 1.5 gives 4.5, which is
                            // capped at 4. Scale 2 with a factor of 0.2 gives 0.4, which is raised
                            // to 1.
                            val newScale = (scale * event.calculateZoom()).coerceIn(1f, 4f)
                            applyZoom(newScale, offset + event.calculatePan())
                            // Only moved pointers are consumed, so the pager does not also scroll
                            // while the image is being transformed.
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                    // When all fingers lift, a scale just above 1, such as 1.01, snaps back to
                    // exactly 1 with zero offset. This re-enables page swiping.
                    if (scale < 1.02f && scale != 1f) applyZoom(1f, Offset.Zero)
                }
            }
            .graphicsLayer {
                // graphicsLayer scales and moves only the drawing. The layout size, and therefore
                // the viewport value, stays unscaled.
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
            },
    )
}

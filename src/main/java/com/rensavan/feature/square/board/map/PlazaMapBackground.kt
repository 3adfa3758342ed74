/*
 * Builds the plaza backdrop from three stacked layers inside a clipped box: a static map canvas, a
 * canvas animated by a seconds clock, and a 160dp fade strip on top. One set of sport, group and
 * heart painters is shared by both canvases. The clock lives in remembered float state. A frame
 * loop advances it, and only the dynamic canvas reads it during drawing.
 */
package com.rensavan.feature.square.board.map

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

import com.rensavan.feature.auth.loginvideo.rememberReduceMotion
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.ui.sportIcon

/**
 * 趣事广场地图背景：
 * 静态图层整体经 graphicsLayer 单一离屏缓存；7 个图标所在的动态图层按帧时钟重绘，
 * 减少动效或时钟停止时不再推进。顶部为页面底色到透明的淡出渐变。
 */
@Composable
fun PlazaMapBackground(running: Boolean, modifier: Modifier = Modifier) {
    val reduceMotion = rememberReduceMotion()
    val icons = PlazaIcons(
        run = rememberVectorPainter(sportIcon(SportType.RUNNING)),
        bike = rememberVectorPainter(sportIcon(SportType.CYCLING)),
        shuttle = rememberVectorPainter(sportIcon(SportType.BADMINTON)),
        basketball = rememberVectorPainter(sportIcon(SportType.BASKETBALL)),
        soccer = rememberVectorPainter(sportIcon(SportType.FOOTBALL)),
        people = rememberVectorPainter(Icons.Filled.Groups),
        heart = rememberVectorPainter(Icons.Filled.Favorite),
    )
    // Seconds value handed to drawPlazaDynamic; it persists across clock stops so the animation
    // can resume.
    val clockSeconds = remember { mutableFloatStateOf(0f) }
    val clockRunning = plazaClockRunning(tabActive = running, reduceMotion = reduceMotion)
    LaunchedEffect(clockRunning) {
        if (!clockRunning) return@LaunchedEffect
        // Restarting continues from the frozen value instead of zero: stopped at 12.5s, a frame
        // 0.5s after restart yields 13.0.
        val baseSeconds = clockSeconds.floatValue
        // The first frame's timestamp is the origin, so that frame adds no elapsed time.
        val firstNanos = withFrameNanos { it }
        while (true) {
            withFrameNanos { nanos ->
                clockSeconds.floatValue = baseSeconds + (nanos - firstNanos) / 1_000_000_000f
            }
        }
    }
    Box(modifier = modifier.clipToBounds()) {
        // This canvas reads no clock state, so clock ticks do not invalidate it.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(),
        ) { drawPlazaStatic(icons) }
        // Reading clockSeconds inside the draw lambda means each tick triggers only a redraw of
        // this canvas, not recomposition.
        Canvas(modifier = Modifier.fillMaxSize()) { drawPlazaDynamic(clockSeconds.floatValue, icons) }
        // Opacity goes from 0.97 at the top to 0.86 at 44% (about 70dp), then to fully transparent
        // at 160dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(
                    Brush.verticalGradient(
                        0f to WarmColors.page.copy(alpha = 0.97f),
                        0.44f to WarmColors.page.copy(alpha = 0.86f),
                        1f to WarmColors.page.copy(alpha = 0f),
                    ),
                ),
        )
    }
}

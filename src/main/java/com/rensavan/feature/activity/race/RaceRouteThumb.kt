/*
 * Draws race route previews: a gridded thumbnail and a route over a static map image.
 * RaceRouteThumb turns raw [lat, lng] lists into canvas points through projectPath, then strokes a
 * coral line with a start dot. RaceRouteMap first resolves the route geometry. It uses
 * RouteMapCache, then one repository fetch, then the preview. It fits a map frame to that geometry
 * and shows a bitmap for the frame, from the cache or loaded and decoded. The route is drawn over
 * that image, and the grid thumb is shown whenever geometry or image is not yet available.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.replay.StaticMapLoader
import com.rensavan.feature.route.replay.fitFrame
import com.rensavan.feature.route.replay.project
import com.rensavan.feature.route.replay.ui.frameScaleX
import com.rensavan.feature.route.replay.ui.frameScaleY
import com.rensavan.feature.route.replay.ui.frameToCanvas

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.compose.resources.decodeToImageBitmap
import org.koin.compose.koinInject

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min

/**
 * Projects route points for the compact preview onto a local canvas.
 * Equirectangular projection with cos(lat) correction so bends keep their shape.
 */
fun projectPath(points: List<List<Double>>, w: Float, h: Float, pad: Float): List<Offset> {
    // Index 0 is read as latitude and index 1 as longitude below, so entries lacking either, or
    // holding NaN or infinity, are dropped before any averaging.
    val pts = points.filter { it.size >= 2 && it[0].isFinite() && it[1].isFinite() }
    if (pts.isEmpty()) return emptyList()
    // Mean latitude converted to radians gives one reference latitude for the whole path.
    val latMid = pts.map { it[0] }.average() * PI / 180.0
    val cosLat = cos(latMid)
    // Shrinks longitude by cos(mean latitude). At 60° cos is 0.5, so one degree of longitude spans
    // half the width of one degree of latitude.
    val xs = pts.map { it[1] * cosLat }
    val ys = pts.map { it[0] }
    val minX = xs.min(); val maxX = xs.max()
    val minY = ys.min(); val maxY = ys.max()
    // A single point or a perfectly east-west route has zero span. The tiny fallback avoids
    // division by zero and gives a huge scale but zero extent, so the points land centred.
    val spanX = (maxX - minX).takeIf { it > 0.0 } ?: 1e-9
    val spanY = (maxY - minY).takeIf { it > 0.0 } ?: 1e-9
    val innerW = w - 2 * pad
    val innerH = h - 2 * pad
    // The smaller ratio fits both axes without distortion. With w=320, h=160, pad=14 the inner
    // area is 292x132. Spans 2 and 1 give min(146, 132)=132, so the content is 264x132.
    val scale = min(innerW / spanX, innerH / spanY)
    val contentW = spanX * scale
    val contentH = spanY * scale
    // Centres the content. In the example offX=(320-264)/2=28 and offY=(160-132)/2=14.
    val offX = (w - contentW) / 2.0
    val offY = (h - contentH) / 2.0
    return pts.mapIndexed { i, _ ->
        val x = (offX + (xs[i] - minX) * scale).toFloat()
        // Canvas y grows downward, so it is subtracted from h to put higher latitudes nearer the
        // top.
        val y = (h - offY - (ys[i] - minY) * scale).toFloat() // north up
        Offset(x, y)
    }
}

/**
 * Preview without map tiles: land-coloured background, grid, route line and start marker. Marker
 * sizes scale with canvas width.
 */
@Composable
fun RaceRouteThumb(
    points: List<List<Double>>,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 3.5.dp,
) {
    Canvas(modifier) {
        drawRect(RaceColors.mapLand)
        // subtle grid
        for (i in 1..4) {
            // i runs 1 to 4, drawing four horizontal and four vertical lines that split the canvas
            // into fifths.
            drawLine(
                RaceColors.mapGrid,
                Offset(0f, size.height * i / 5f),
                Offset(size.width, size.height * i / 5f),
                strokeWidth = 1.dp.toPx(),
            )
            drawLine(
                RaceColors.mapGrid,
                Offset(size.width * i / 5f, 0f),
                Offset(size.width * i / 5f, size.height),
                strokeWidth = 1.dp.toPx(),
            )
        }
        val proj = projectPath(
            points,
            w = size.width,
            h = size.height,
            pad = 14.dp.toPx(),
        )
        // With fewer than two valid points only the background and grid are drawn.
        if (proj.size < 2) return@Canvas
        val path = Path().apply {
            moveTo(proj[0].x, proj[0].y)
            proj.drop(1).forEach { lineTo(it.x, it.y) }
        }
        drawPath(
            path,
            color = RaceColors.coral,
            style = Stroke(
                width = strokeWidth.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
        // start dot
        drawCircle(RaceColors.coral, radius = 7.5f * size.width / 320f, center = proj[0])
        // Radii are proportional to width against a 320-pixel reference. At width 640 the coral
        // dot is 15 and the white centre 6.
        drawCircle(RaceColors.white, radius = 3f * size.width / 320f, center = proj[0])
    }
}

/**
 * Same validity check as projectPath, but it keeps (lat, lng) pairs for the map projection.
 */
private fun List<List<Double>>.validPoints(): List<Pair<Double, Double>> =
    mapNotNull { p -> if (p.size >= 2 && p[0].isFinite() && p[1].isFinite()) p[0] to p[1] else null }

/**
 * Route drawn over static map tiles, using the full route geometry cached per route.
 * Falls back to the grid thumb while loading or when no map image is available.
 */
@Composable
fun RaceRouteMap(
    routeId: String,
    previewPath: List<List<Double>>,
    modifier: Modifier = Modifier,
    fullRoute: Boolean = true,
    strokeWidth: Dp = 3.5.dp,
) {
    val previewValid = remember(previewPath) { previewPath.validPoints() }
    // Turning fullRoute off or giving an unusable preview skips the repository and map loader
    // entirely.
    if (!fullRoute || previewValid.size < 2) {
        RaceRouteThumb(previewPath, modifier, strokeWidth)
        return
    }

    val loader = koinInject<StaticMapLoader>()
    val routeRepository = koinInject<RouteRepository>()

    // Initial geometry: cached full path, else the preview if the route is known to be missing, else unresolved
    val fullKeyPoints = remember(routeId, previewValid) {
        // Null means unresolved, which makes produceState fetch. A route already marked failed
        // goes straight to the preview.
        RouteMapCache.fullPath(routeId)?.validPoints()
            ?: if (RouteMapCache.hasFailed(routeId)) previewValid else null
    }

    // Fetch the accurate full path once for previously-unmapped routes
    val points by produceState(initialValue = fullKeyPoints, routeId) {
        // produceState restarts only when routeId changes. A non-null initial value from the cache
        // avoids the network call.
        if (value != null) return@produceState
        val result = routeRepository.detail(routeId)
        val fetched = result
            .getOrNull()
            ?.path
            ?.validPoints()
            ?.takeIf { it.size >= 2 }
        if (fetched != null) {
            RouteMapCache.putFullPath(routeId, fetched.map { listOf(it.first, it.second) })
        } else if (
            (result.exceptionOrNull() as? SbErrorException)?.error?.code == "NOT_FOUND"
        ) {
            // Only a NOT_FOUND error marks the route failed. Other errors are not recorded, so a
            // later composition with an empty cache fetches again.
            RouteMapCache.markFailed(routeId)
        }
        // Any failure falls back to the preview, so points stops being null once the fetch
        // finishes.
        value = fetched ?: previewValid
    }

    BoxWithConstraints(modifier) {
        val pts = points
        // Converts the pairs back to list form, which the RaceRouteThumb fallback expects.
        val ptsListForGrid = remember(pts) { pts?.map { listOf(it.first, it.second) } }
        if (pts == null) {
            // still resolving full geometry — instant local preview
            RaceRouteThumb(previewPath, Modifier.matchParentSize(), strokeWidth)
            return@BoxWithConstraints
        }
        val frame = remember(pts, maxWidth, maxHeight) {
            // The frame is fitted to the box size in dp, truncated to whole units.
            fitFrame(pts, maxWidth.value.toInt(), maxHeight.value.toInt())
        }
        // Keyed on frame, so a new frame starts from that frame's cached bitmap, or null.
        val bitmap = remember(frame) { mutableStateOf(RouteMapCache.bitmap(frame)) }
        LaunchedEffect(frame) {
            if (bitmap.value != null) return@LaunchedEffect
            // When no bytes arrive, bitmap stays null and the grid fallback remains.
            val bytes = loader.load(frame) ?: return@LaunchedEffect
            // decode off the main thread; undecodable data leaves the grid fallback in place
            val decoded = withContext(Dispatchers.Default) {
                runCatching { bytes.decodeToImageBitmap() }.getOrNull()
            }
            // Writing the state triggers recomposition into the image branch.
            if (decoded != null) bitmap.value = decoded
        }

        val bmp = bitmap.value
        if (bmp == null) {
            // no map image — grid thumb of the resolved path
            RaceRouteThumb(ptsListForGrid ?: emptyList(), Modifier.matchParentSize(), strokeWidth)
        } else {
            // FillBounds stretches the image to the box, which is what lets the per-axis scales
            // below line the route up with the tiles.
            Image(
                bitmap = bmp,
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.matchParentSize(),
            )
            Canvas(Modifier.matchParentSize()) {
                // Separate x and y scales map frame units to the canvas size, because the stretch
                // may differ per axis.
                val sx = frameScaleX(size.width, frame)
                val sy = frameScaleY(size.height, frame)
                val screen = pts.map { (lat, lng) ->
                    frameToCanvas(project(frame, lat, lng), sx, sy)
                }
                val path = Path().apply {
                    moveTo(screen[0].x, screen[0].y)
                    for (i in 1 until screen.size) lineTo(screen[i].x, screen[i].y)
                }
                drawPath(
                    path,
                    RaceColors.coral,
                    style = Stroke(
                        width = strokeWidth.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
                drawCircle(RaceColors.coral, 7.5f * size.width / 320f, screen[0])
                drawCircle(RaceColors.white, 3f * size.width / 320f, screen[0])
            }
        }
    }
}

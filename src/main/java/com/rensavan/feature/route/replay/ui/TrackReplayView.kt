/*
 * Draws a replay of members' tracks on a map image or a grid, with each line growing over time as
 * the caller's progress advances. TrackReplayView fits a MapFrame around every track point, unless
 * the caller passes a frame. It derives canvas scale factors from that frame and prebuilds each
 * member's canvas paths once with buildDraws. On every draw pass the progress value goes through
 * TimeWarp to a real timestamp, and each line is drawn up to that moment. Avatar markers read
 * progress inside their offset and layer lambdas. StaticMapLayer loads map bytes through an
 * injected loader and shows the grid until a bitmap decodes.
 */
package com.rensavan.feature.route.replay.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.rensavan.core.common.coroutines.ioDispatcher
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCartoon
import com.rensavan.feature.route.replay.Located
import com.rensavan.feature.route.replay.MapFrame
import com.rensavan.feature.route.replay.Px
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ReplayMember
import com.rensavan.feature.route.replay.StaticMapLoader
import com.rensavan.feature.route.replay.TimeWarp
import com.rensavan.feature.route.replay.avatarAt
import com.rensavan.feature.route.replay.fitFrame
import com.rensavan.feature.route.replay.hasDrawableTrack
import com.rensavan.feature.route.replay.locateInSegment
import com.rensavan.feature.route.replay.project
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.koin.compose.koinInject
import kotlin.math.roundToInt

/**
 * replayColor indexes this list modulo its size, so a colorIndex of 7 picks entry 2.
 */
private val PALETTE = listOf(
    Color(0xFFFF5A3C),
    Color(0xFF3A7BD5),
    Color(0xFF8E5BD8),
    Color(0xFFF2B33D),
    Color(0xFF2BB3A3),
)

private val CREAM = Color(0xFFFEF8F3)
private val GRID = Color(0x14000000)
private val AVATAR_SIZE = 28.dp
private val LINE_WIDTH = 4.dp
private val START_GREEN = Color(0xFF3E9B5E)
private val ENDPOINT_RADIUS = 6.5.dp

/**
 * Track replay: a static map (when any track is drawable) or a grid backdrop, plus polylines
 * and optional avatar markers at each track's head. [progress] 0..1 is mapped through
 * [TimeWarp] to real time. When [frameOverride] is provided it replaces the fitted map frame.
 */
@Composable
fun TrackReplayView(
    data: ReplayData,
    modifier: Modifier = Modifier,
    progress: () -> Float = { 1f },
    showAvatars: Boolean = false,
    focusUserId: String? = null,
    showEndpoints: Boolean = false,
    markPauses: Boolean = false,
    lineColor: Color? = null,
    frameOverride: MapFrame? = null,
) {
    val tracks = remember(data) { data.trackMembers }
    // The warp is built from every track's segments, so all members share one timeline when
    // progress is turned into real time.
    val warp = remember(data) { TimeWarp.build(tracks.map { it.segments }) }
    // In compareBy a false Boolean sorts before true, so the viewer comes last and its avatar is
    // composed on top of the others.
    val markerOrder = remember(tracks) { tracks.sortedWith(compareBy { it.isViewer }) }
    val d = LocalDensity.current

    BoxWithConstraints(modifier.clipToBounds().background(CREAM)) {
        // With no width bound the view falls back to 360dp, and the height to three quarters of
        // the width: at density 2 that is 720px by 540px.
        val wPx = if (constraints.hasBoundedWidth) constraints.maxWidth.toFloat()
        else with(d) { 360.dp.toPx() }
        val hPx = if (constraints.hasBoundedHeight) constraints.maxHeight.toFloat()
        else wPx * 3f / 4f
        // When a side is unbounded the box is sized to exactly wPx or hPx, so the projection
        // scales match the area actually laid out.
        val base = Modifier
            .then(if (constraints.hasBoundedWidth) Modifier.fillMaxWidth() else Modifier.width(with(d) { wPx.toDp() }))
            .then(if (constraints.hasBoundedHeight) Modifier.fillMaxHeight() else Modifier.height(with(d) { hPx.toDp() }))
        Box(base) {
            // Use the caller's frame when given; otherwise fit a frame around all track points.
            val fitted = remember(data, wPx, hPx, frameOverride == null) {
                if (frameOverride != null) {
                    null
                } else {
                    fitFrame(
                        tracks.flatMap { m -> m.segments.flatten().map { it.lat to it.lng } },
                        (wPx / d.density).toInt(),
                        (hPx / d.density).toInt(),
                    )
                }
            }
            // Because of that key, fitted is non-null whenever frameOverride is null.
            val frame = frameOverride ?: fitted!!
            // The scale factors turn frame pixels into canvas pixels: a 360-wide frame on a 720px
            // canvas gives sx = 2.
            val sx = frameScaleX(wPx, frame)
            val sy = frameScaleY(hPx, frame)

            // lineColor recolours only draws whose colorIndex is 0 and keeps their prebuilt
            // segment paths.
            val draws = remember(data, frame, wPx, hPx, lineColor) {
                buildDraws(tracks, frame, sx, sy).map { draw ->
                    if (lineColor != null && draw.member.colorIndex == 0) {
                        MemberDraw(draw.member, lineColor, draw.segs)
                    } else {
                        draw
                    }
                }
            }
            // The first draw with colorIndex 0 is treated as the viewer's line for the endpoint
            // markers and pause tags.
            val viewerDraw = remember(draws) { draws.firstOrNull { it.member.colorIndex == 0 } }
            // The map image is requested only when hasDrawableTrack reports a drawable track;
            // otherwise the grid is the backdrop.
            val drawable = remember(tracks) { hasDrawableTrack(tracks) }

            if (drawable) {
                StaticMapLayer(frame, Modifier.matchParentSize())
            } else {
                GridBackground(Modifier.matchParentSize())
            }

            Canvas(Modifier.matchParentSize()) {
                // progress() is read inside the draw phase, so a state-backed progress triggers a
                // redraw rather than a recomposition. Example: progress 0.5 with totalWarpedMs
                // 60000 gives toReal(30000).
                val warpedAt = warp.toReal((progress().coerceIn(0f, 1f) * warp.totalWarpedMs).toLong())
                val w = LINE_WIDTH.toPx()
                val stroke = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round)
                draws.forEach { md ->
                    val emph = if (focusUserId == null || focusUserId == md.member.userId) 1f else 0.35f
                    val dim = md.color.copy(alpha = 0.20f * emph)
                    val col = md.color.copy(alpha = 1f * emph)
                    // Every segment is first drawn faintly in full, so parts not yet reached still
                    // show as a pale route.
                    md.segs.forEach { drawPath(it.full, dim, style = stroke) }
                    md.segs.forEachIndexed { i, s ->
                        when {
                            // Finished segments are drawn bright in full. The segment in progress
                            // is drawn up to the interpolated head. Segments that have not started
                            // stay faint only.
                            s.endMs <= warpedAt -> drawPath(s.full, col, style = stroke)
                            s.startMs <= warpedAt -> {
                                val l = locateInSegment(s.seg, i, warpedAt)
                                if (l != null) {
                                    val p = frameToCanvas(project(frame, l.lat, l.lng), sx, sy)
                                    // A count of l.index + 1 takes points 0 through l.index and
                                    // then the projected head: index 2 draws pts 0, 1 and 2, then
                                    // p.
                                    drawPath(pathOf(s.pts, l.index + 1, p), col, style = stroke)
                                }
                            }
                        }
                    }
                }
                // Start and end markers, only on the viewer's line.
                if (showEndpoints && viewerDraw != null) {
                    val segs = viewerDraw.segs
                    val start = segs.firstOrNull()?.pts?.firstOrNull()
                    // The end marker is skipped when it equals the start, so a one-point line
                    // shows a single marker.
                    val end = segs.lastOrNull()?.pts?.lastOrNull()
                    // A white disc of radius r sits under a coloured disc 2.5dp smaller, which
                    // leaves a white ring: at density 2 that is 13px outer and 8px inner.
                    val r = ENDPOINT_RADIUS.toPx()
                    val ring = 2.5.dp.toPx()
                    if (start != null) {
                        drawCircle(Color.White, r, start)
                        drawCircle(START_GREEN, r - ring, start)
                    }
                    if (end != null && end != start) {
                        drawCircle(Color.White, r, end)
                        drawCircle(viewerDraw.color, r - ring, end)
                    }
                }
            }

            // Pause tags: mark where each rest begins on the viewer's line — gaps between
            // segments are pauses. Offset slightly past the segment tail so it doesn't hide the line.
            if (markPauses) {
                // Every segment except the last is followed by a gap, so its last point is where a
                // pause begins. The +6 and -22 shifts are raw pixels, not dp.
                viewerDraw?.segs?.dropLast(1)?.forEach { s ->
                    val end = s.pts.lastOrNull() ?: return@forEach
                    PauseTag(
                        Modifier.offset {
                            IntOffset(end.x.roundToInt() + 6, end.y.roundToInt() - 22)
                        },
                    )
                }
            }

            if (showAvatars) {
                markerOrder.forEach { m ->
                    key(m.userId) {
                        val dim = focusUserId != null && focusUserId != m.userId
                        AvatarMarker(
                            scope = this@Box,
                            member = m,
                            warp = warp,
                            frame = frame,
                            sx = sx, sy = sy,
                            progress = progress,
                            dim = dim,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PauseTag(modifier: Modifier) {
    // RoundedCornerShape(50) means 50 percent corners, which gives the tag a pill shape.
    Text(
        text = "暂停",
        modifier = modifier.background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(50)).padding(horizontal = 6.dp, vertical = 1.dp),
        color = SbColors.Neutral.ink2,
        fontSize = 10.sp,
        fontWeight = FontWeight.Black,
    )
}

/** Avatar placed at an absolute pixel offset (projected head minus half the avatar size);
 *  hidden while the member has no position at the current progress. */
@Composable
private fun AvatarMarker(
    scope: androidx.compose.foundation.layout.BoxScope,
    member: ReplayMember,
    warp: TimeWarp,
    frame: MapFrame,
    sx: Float,
    sy: Float,
    progress: () -> Float,
    dim: Boolean,
) {
    val d = LocalDensity.current
    val half = with(d) { AVATAR_SIZE.toPx() } / 2f
    // The offset lambda runs during placement, so the avatar moves with progress without
    // recomposing. With no position it is parked far off-screen.
    val moving = scope.run {
        Modifier.offset {
            val at = locateAvatar(member, warp, progress)
            if (at == null) {
                IntOffset(-100_000, -100_000)
            } else {
                val p = frameToCanvas(project(frame, at.lat, at.lng), sx, sy)
                IntOffset((p.x - half).roundToInt(), (p.y - half).roundToInt())
            }
        }
    }.graphicsLayer {
        // Alpha repeats the same lookup: 0 with no position, 0.4 when another user is focused, 1
        // otherwise.
        alpha = if (locateAvatar(member, warp, progress) == null) 0f else if (dim) 0.4f else 1f
    }
    ReplayAvatar(member.avatarUrl, member.gender, replayColor(member.colorIndex), moving)
}

/**
 * The progress mapping is the same one the canvas uses, so the avatar sits on the head of its
 * line.
 */
private fun locateAvatar(member: ReplayMember, warp: TimeWarp, progress: () -> Float): Located? =
    avatarAt(
        member.segments,
        warp.toReal((progress().coerceIn(0f, 1f) * warp.totalWarpedMs).toLong()),
        member.isViewer,
    )

/**
 * Sorting by isViewer puts the viewer's draw last, so its line is painted over the others. Each
 * segment must be non-empty, because first() and last() throw on an empty list.
 */
private fun buildDraws(tracks: List<ReplayMember>, frame: MapFrame, sx: Float, sy: Float): List<MemberDraw> =
    tracks.sortedBy { it.isViewer }.map { m ->
        val color = replayColor(m.colorIndex)
        val segs = m.segments.map { seg ->
            val pts = seg.map { frameToCanvas(project(frame, it.lat, it.lng), sx, sy) }
            // A segment's time span runs from the tMs of its first point to that of its last, and
            // pathOf draws all its points into the full path.
            SegDraw(seg.first().tMs, seg.last().tMs, seg, pts, pathOf(pts, pts.size))
        }
        MemberDraw(m, color, segs)
    }

private fun pathOf(pts: List<Offset>, count: Int, tail: Offset? = null): Path = Path().apply {
    // A count below 1 yields an empty Path. Otherwise only the first count points are joined, then
    // the optional tail.
    if (count < 1) return@apply
    moveTo(pts[0].x, pts[0].y)
    for (i in 1 until count) lineTo(pts[i].x, pts[i].y)
    if (tail != null) lineTo(tail.x, tail.y)
}

/** Circular avatar photo (cartoon fallback) inside a coloured ring and a white ring. */
@Composable
@Suppress("ModifierParameter")
fun ReplayAvatar(avatarUrl: String?, gender: String?, ring: Color, modifier: Modifier = Modifier) {
    // The cartoon serves as AsyncImage's error and fallback painter, and is drawn directly when
    // the URL is null or blank.
    val cartoon = rememberVectorPainter(SbCartoon.forGender(gender))
    // The clip, pad and fill steps nest: a 28dp circle, a 2dp coloured ring, a 2dp white ring,
    // then a 20dp photo.
    Box(
        modifier
            .size(AVATAR_SIZE)
            .clip(CircleShape)
            .background(ring)
            .padding(2.dp)
            .clip(CircleShape)
            .background(Color.White)
            .padding(2.dp)
            .clip(CircleShape),
    ) {
        if (!avatarUrl.isNullOrBlank()) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                error = cartoon,
                fallback = cartoon,
                contentScale = ContentScale.Crop,
            )
        } else {
            Image(cartoon, null, Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun StaticMapLayer(frame: MapFrame, modifier: Modifier) {
    val loader = koinInject<StaticMapLoader>()
    // A new state is created for each frame, so the grid shows again while the new map loads.
    val bitmap = remember(frame) { mutableStateOf<ImageBitmap?>(null) }
    // When the frame changes, LaunchedEffect cancels the running load. Decoding runs on
    // ioDispatcher, and a decode failure leaves the bitmap null, so the grid stays.
    LaunchedEffect(frame) {
        val bytes = loader.load(frame)
        bitmap.value = bytes?.let { b -> withContext(ioDispatcher()) { runCatching { b.decodeToImageBitmap() }.getOrNull() } }
    }
    // FillBounds stretches the image to the canvas, matching the separate sx and sy scales used
    // for the lines.
    bitmap.value?.let { Image(it, null, modifier, contentScale = ContentScale.FillBounds) }
        ?: GridBackground(modifier)
}

@Composable
private fun GridBackground(modifier: Modifier) {
    Canvas(modifier) {
        // Lines start at 0 and repeat every 24dp until they reach the canvas edge.
        val step = 24.dp.toPx()
        var x = 0f
        while (x < size.width) { drawLine(GRID, Offset(x, 0f), Offset(x, size.height)); x += step }
        var y = 0f
        while (y < size.height) { drawLine(GRID, Offset(0f, y), Offset(size.width, y)); y += step }
    }
}

/** Stable per-user colour from the five-colour palette. */
internal fun replayColor(index: Int): Color = PALETTE[index.mod(PALETTE.size)]

/** Horizontal scale from map-frame pixels to canvas pixels. */
internal fun frameScaleX(canvasWidthPx: Float, frame: MapFrame): Float =
    canvasWidthPx / frame.widthPx

/** Vertical scale from map-frame pixels to canvas pixels. */
internal fun frameScaleY(canvasHeightPx: Float, frame: MapFrame): Float =
    canvasHeightPx / frame.heightPx

/** Projects a static-map pixel into canvas space for a given axis scale. */
internal fun frameToCanvas(p: Px, scaleX: Float, scaleY: Float): Offset =
    Offset((p.x * scaleX).toFloat(), (p.y * scaleY).toFloat())

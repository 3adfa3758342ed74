/*
 * Keeps the AMap overlays for a route and updates them in place: the reference line, track
 * segments, endpoint markers and a live avatar. Each show method compares its new input with the
 * polyline or marker it already holds. It then adds, removes, moves or re-icons only what differs.
 * Segment redraws follow a SegmentDiff supplied by the caller.
 */
package com.rensavan.feature.route.map

import androidx.compose.ui.graphics.asAndroidBitmap
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions

/**
 * Android overlay 增量重绘（OverlayRedrawGuard 的实体侧）：每帧的 target/路线不变时跳过覆盖物的
 * 移除/重建重活。
 */
internal class MapOverlays {
    private var reference: Polyline? = null

    // segment-diff：只有新增或有变化的段才重画，已画且未变的段保持不动。
    private val tracks = mutableListOf<Polyline?>()
    private var start: Marker? = null
    private var end: Marker? = null
    // 记住起点标记风格：风格切换时重画起点标记，避免残留旧标记。
    private var startStyle: SbMapEndpoints? = null

    // 实时头像 marker：只换 icon 不重建，进入/退出实时时增删。
    private var avatarMarker: Marker? = null
    private var avatarKey: String? = null

    fun showReference(amap: AMap, path: List<LatLng>) {
        // Rebuilt on every call; a path under two points leaves no line.
        reference?.remove()
        reference = if (path.size >= 2) {
            amap.addPolyline(
                PolylineOptions().addAll(path.map { it.toAmap() })
                    .width(10f).color(0xFF2D5F3F.toInt()).zIndex(0f),
            )
        } else {
            null
        }
    }

    /**
     * tracks[i] mirrors segment i, and holds null where that segment had fewer than two points.
     */
    fun showSegments(amap: AMap, segments: List<List<LatLng>>, diff: SegmentDiff, color: Int) {
        // 段数变少：多余的段直接移除。
        while (tracks.size > segments.size) tracks.removeAt(tracks.lastIndex)?.remove()
        segments.forEachIndexed { i, seg ->
            val unchanged = i < tracks.size && i !in diff.changed
            if (unchanged) return@forEachIndexed // 已画且未变：保持不动
            val existing = tracks.getOrNull(i)
            // Under two points no line can form, so the old polyline is dropped and the slot keeps
            // null to stay index-aligned.
            val updated = if (seg.size < 2) {
                existing?.remove(); null
            } else if (existing == null) {
                amap.addPolyline(
                    PolylineOptions().addAll(seg.map { it.toAmap() })
                        .width(12f).color(color).zIndex(1f),
                )
            } else {
                existing.setPoints(seg.map { it.toAmap() })
                existing
            }
            // After the trim, tracks is never longer than segments, so a missing slot i always
            // equals tracks.size.
            if (i < tracks.size) tracks[i] = updated else tracks.add(updated)
        }
    }

    fun showEndpoints(amap: AMap, path: List<LatLng>, style: SbMapEndpoints) {
        val ep = trackEndpoints(path)
        // startStyle starts null, so the first call records the style; the end marker is handled
        // per branch.
        if (style != startStyle) {
            // 风格切换：先清掉起点标记，由新风格重新放置。
            start?.remove(); start = null
            startStyle = style
        }
        when (style) {
            SbMapEndpoints.Pins -> {
                // trackEndpoints gives null for paths under two points and no end for a closed
                // loop, so those pins are removed.
                start = placeMarker(amap, start, ep.start, 120f, "起点")
                end = placeMarker(amap, end, ep.end, 0f, "终点")
            }
            SbMapEndpoints.StartDotOnly -> {
                // 只画起点小圆点，不落终点标记。
                end?.remove(); end = null
                // The first point is used directly, so a one-point path still gets a dot.
                val s = path.firstOrNull()
                if (s == null) {
                    start?.remove(); start = null
                } else {
                    val pos = s.toAmap()
                    val existing = start
                    if (existing == null) {
                        start = amap.addMarker(
                            MarkerOptions().position(pos)
                                .icon(BitmapDescriptorFactory.fromBitmap(startDotBitmap()))
                                .anchor(0.5f, 0.5f)
                                .zIndex(2f),
                        )
                    } else if (existing.position != pos) {
                        existing.position = pos
                    }
                }
            }
        }
    }

    /** 实时头像浮标：跟随位置移动；key 变则换图。 */
    fun showAvatar(amap: AMap, avatar: SbMapAvatar?) {
        // Resetting the key means the next avatar starts with a fresh marker and icon.
        if (avatar == null) {
            avatarMarker?.remove(); avatarMarker = null; avatarKey = null
            return
        }
        val pos = avatar.position.toAmap()
        val existing = avatarMarker
        if (existing == null) {
            avatarMarker = amap.addMarker(
                MarkerOptions().position(pos)
                    .icon(BitmapDescriptorFactory.fromBitmap(avatar.image.asAndroidBitmap()))
                    .anchor(0.5f, 0.5f)
                    .zIndex(3f),
            )
            avatarKey = avatar.key
        } else {
            // Only the key is compared, not the bitmap, so a new image under the same key is not
            // shown.
            if (avatar.key != avatarKey) {
                existing.setIcon(BitmapDescriptorFactory.fromBitmap(avatar.image.asAndroidBitmap()))
                avatarKey = avatar.key
            }
            if (existing.position != pos) existing.position = pos
        }
    }

    /**
     * Returns the marker the caller must store: null after removal, otherwise the created or moved
     * marker.
     */
    private fun placeMarker(
        amap: AMap,
        existing: Marker?,
        at: LatLng?,
        hue: Float,
        title: String,
    ): Marker? {
        if (at == null) {
            existing?.remove()
            return null
        }
        val pos = at.toAmap()
        return if (existing == null) {
            amap.addMarker(
                MarkerOptions().position(pos)
                    .icon(BitmapDescriptorFactory.defaultMarker(hue))
                    .title(title),
            )
        } else {
            if (existing.position != pos) existing.position = pos
            existing
        }
    }
}

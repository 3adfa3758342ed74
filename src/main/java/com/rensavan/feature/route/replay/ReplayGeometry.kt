package com.rensavan.feature.route.replay

import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/**
 * Web-Mercator world-pixel geometry for the replay map: projection of a point onto a [MapFrame],
 * request sizing and frame fitting.
 */

private const val TILE = 256.0

/**
 * The world is 256 px wide at zoom 0 and doubles per level, so zoom 1 is 512 px and zoom 2 is 1024
 * px.
 */
private fun worldSize(zoom: Int): Double = TILE * 2.0.pow(zoom)

/** World-pixel X for longitude [lng] at [zoom]. Standard Slippy-map layout (origin at lng −180). */
fun worldX(lng: Double, zoom: Int): Double = (lng + 180.0) / 360.0 * worldSize(zoom)

/** World-pixel Y for latitude [lat] at [zoom]. Standard Slippy-map layout (origin at lat +85.05). */
fun worldY(lat: Double, zoom: Int): Double {
    // The clamp keeps the logarithm finite near the poles, where sin(lat) = ±1 would divide by
    // zero or take ln(0).
    val sinL = sin(lat * PI / 180.0).coerceIn(-0.9999, 0.9999)
    return (0.5 - ln((1 + sinL) / (1 - sinL)) / (4 * PI)) * worldSize(zoom)
}

/** Inverse of [worldY]: the latitude whose world-pixel Y is [y] at [zoom]. */
fun latFromWorldY(y: Double, zoom: Int): Double {
    // This inverts the Mercator formula. A y at half the world size gives n = 0, which is latitude
    // 0.
    val n = PI * (1 - 2 * y / worldSize(zoom))
    return Math.atan(sinh(n)) * 180.0 / PI
}

/** Maps a real coordinate onto the map's on-screen pixel for [frame]. */
fun project(frame: MapFrame, lat: Double, lng: Double): Px = Px(
    x = frame.widthPx / 2.0 + worldX(lng, frame.zoom) - worldX(frame.centerLng, frame.zoom),
    y = frame.heightPx / 2.0 + worldY(lat, frame.zoom) - worldY(frame.centerLat, frame.zoom),
)

/** The requested size: the larger side capped at [maxSide], aspect kept, each side at least 1. */
fun requestSize(widthDp: Int, heightDp: Int, maxSide: Int = 1024): Pair<Int, Int> {
    val w = widthDp.coerceAtLeast(1)
    val h = heightDp.coerceAtLeast(1)
    val longer = maxOf(w, h)
    // When the longer side exceeds maxSide, both sides are scaled by one factor. For example,
    // 2000×1000 with maxSide 1024 gives s = 0.512, so the size becomes 1024×512.
    if (longer <= maxSide) return w to h
    val s = maxSide.toDouble() / longer
    // Truncation can turn a very thin side into 0, as in 3000×1 becoming 1024×0, so each side is
    // raised back to 1.
    return (w * s).toInt().coerceAtLeast(1) to (h * s).toInt().coerceAtLeast(1)
}

/**
 * Picks the highest zoom in [minZoom, maxZoom] whose world-pixel bbox of [points] fits `size ×
 * (1 − 2·padding)`, falling back to [minZoom], and centres the frame on the bbox, rounded to 6
 * decimals. With no points a fixed default frame is returned.
 */
fun fitFrame(
    points: List<Pair<Double, Double>>,
    widthDp: Int,
    heightDp: Int,
    padding: Double = 0.12,
    minZoom: Int = 4,
    maxZoom: Int = 17,
): MapFrame {
    val (w, h) = requestSize(widthDp, heightDp)
    if (points.isEmpty()) return MapFrame(32.06, 118.79, 12, w, h)

    val minLat = points.minOf { it.first }
    val maxLat = points.maxOf { it.first }
    val minLng = points.minOf { it.second }
    val maxLng = points.maxOf { it.second }

    // With the default padding of 0.12, 76% of each side is usable, so 1000 px leaves 760 px.
    val availW = w * (1 - 2 * padding)
    val availH = h * (1 - 2 * padding)
    var zoom = minZoom
    for (z in maxZoom downTo minZoom) {
        val bboxW = worldX(maxLng, z) - worldX(minLng, z)
        val bboxH = worldY(minLat, z) - worldY(maxLat, z)   // lat 大 → y (屏幕向下) 小 → minLat 的 y 更大
        if (bboxW <= availW && bboxH <= availH) { zoom = z; break }
        zoom = z // 走到 minZoom 也兜底放下
    }

    // The centre latitude is the midpoint in projected Y, not in degrees, because Mercator
    // stretches latitude unevenly. Longitude is linear, so its degree midpoint is exact.
    val cy = (worldY(minLat, zoom) + worldY(maxLat, zoom)) / 2.0
    return MapFrame(
        centerLat = round6(latFromWorldY(cy, zoom)),
        centerLng = round6((minLng + maxLng) / 2.0),
        zoom = zoom,
        widthPx = w,
        heightPx = h,
    )
}

/**
 * This rounds to 6 decimals, so 32.0612347 becomes 32.061235.
 */
fun round6(v: Double) = kotlin.math.round(v * 1_000_000) / 1_000_000

/** true 当任一成员轨迹累计 ≥2 点。 */
fun hasDrawableTrack(tracks: List<ReplayMember>): Boolean =
    tracks.isNotEmpty() && tracks.any { member ->
        member.segments.sumOf { it.size } >= 2
    }

/** Converts the standard Web-Mercator zoom into the zoom used for AMap static maps (one level lower). */
fun amapStaticZoom(standardZoom: Int): Int = standardZoom - 1

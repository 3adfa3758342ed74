/*
 * Turns track segments and the map camera into strings: segments are joined by '|', and a camera
 * becomes comma-separated fields tagged F or O, or an empty string when absent.
 */
package com.rensavan.feature.route.map

import com.rensavan.feature.route.track.segmentsOf

internal fun encodeSegments(path: List<LatLng>, breaks: List<Int>): String =
    segmentsOf(path, breaks).joinToString("|") { encodeLatLngList(it) }

internal fun encodeCamera(c: SbMapCamera?): String = when (c) {
    null -> ""
    is SbMapCamera.Follow -> "F,${c.target.lat},${c.target.lng},${c.zoom}"
    is SbMapCamera.Overview -> {
        val b = c.bounds
        "O,${b.minLat},${b.minLng},${b.maxLat},${b.maxLng},${c.insets.topDp},${c.insets.bottomDp},${c.insets.sideDp}"
    }
}

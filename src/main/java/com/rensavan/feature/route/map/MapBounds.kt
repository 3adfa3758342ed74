package com.rensavan.feature.route.map

/** Zoom level used when following a location on the map. */
const val SB_MAP_FOLLOW_ZOOM: Float = 17f

/** Bounding box of [points], or `null` for an empty list. */
fun boundsOf(points: List<LatLng>): SbLatLngBounds? {
    // Returns early because minOf and maxOf throw on an empty list.
    if (points.isEmpty()) return null
    // Arguments go in the order min lat, min lng, max lat, max lng.
    return SbLatLngBounds(
        points.minOf { it.lat },
        points.minOf { it.lng },
        points.maxOf { it.lat },
        points.maxOf { it.lng },
    )
}

package com.rensavan.feature.route.replay

/** Map viewport: centre, zoom level and size in pixels. */
data class MapFrame(
    val centerLat: Double,
    val centerLng: Double,
    val zoom: Int,
    val widthPx: Int,
    val heightPx: Int,
)

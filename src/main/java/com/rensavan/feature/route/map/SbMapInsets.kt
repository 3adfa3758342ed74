package com.rensavan.feature.route.map

/** Viewport insets in **dp**: the overlays that would otherwise cover the route. */
data class SbMapInsets(val topDp: Int, val bottomDp: Int, val sideDp: Int)

package com.rensavan.feature.route.map

/**
 * What the map is **for** — and therefore what a gesture means.
 */
enum class SbMapMode {
    /** User pans/zooms the map. */
    View,

    /** User edits the route geometry. */
    Draw,
}

package com.rensavan.feature.route.map

/**
 * Camera intents for the map.
 */
sealed interface SbMapCamera {

    /**
     * The whole route, fitted to the viewport left free by [insets].
     */
    data class Overview(val bounds: SbLatLngBounds, val insets: SbMapInsets) : SbMapCamera

    /** Centres the camera on [target] at [zoom]. */
    data class Follow(val target: LatLng, val zoom: Float = 17f) : SbMapCamera
}

package com.rensavan.feature.route.map

/** Default zoom level of the map. */
const val SB_MAP_DEFAULT_ZOOM = 15f

/**
 * Zoom when the user is **picking a point**.
 */
const val SB_MAP_PICKER_ZOOM = 16f

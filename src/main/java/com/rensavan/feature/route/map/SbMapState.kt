package com.rensavan.feature.route.map

/**
 * Data shown by the map, plus the rendering choices that belong to the owner ([trackColor],
 * [endpoints]).
 */
data class SbMapState(
    val path: List<LatLng> = emptyList(),
    val waypoints: List<LatLng> = emptyList(),
    val center: LatLng? = null,
    val staticMapUrl: String? = null,
    /**
     * A second track drawn for comparison. Empty means "no compare".
     */
    val referencePath: List<LatLng> = emptyList(),
    /**
     * Indices into [path] where the polyline must NOT be joined.
     */
    val pathBreaks: List<Int> = emptyList(),
    /** Track colour as an ARGB value. */
    val trackColor: Long = 0xFFFF5A3CL,
    val endpoints: SbMapEndpoints = SbMapEndpoints.Pins,
)

package com.rensavan.feature.route.map

/**
 * How the start and end of the track are marked on the map.
 *
 * - **[Pins]** — a pin at each endpoint.
 * - **[StartDotOnly]** — only a dot at the start.
 */
enum class SbMapEndpoints {
    /**
     * SbMapState uses Pins by default when no endpoint style is given.
     */
    Pins,
    StartDotOnly,
}

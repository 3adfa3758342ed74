package com.rensavan.feature.route.stats.api

import kotlinx.serialization.Serializable

/** Elevation aggregates; `profile` holds `[distanceM, altM]` pairs. */
@Serializable
data class TrackElevationDto(
    val gainM: Int,
    val maxM: Int,
    val minM: Int,
    val profile: List<List<Double>> = emptyList(),
)

/*
 * Bundles track statistics into one kotlinx-serializable value.
 */
package com.rensavan.feature.route.stats.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as an empty list or null.
 */
@Serializable
data class TrackStatsDto(
    val splits: List<TrackSplitDto> = emptyList(),
    val fastestSplitSec: Int? = null,
    val maxSpeedMps: Double? = null,
    val pauseSec: Int? = null,
    val elevation: TrackElevationDto? = null,
)

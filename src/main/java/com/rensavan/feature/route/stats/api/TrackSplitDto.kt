package com.rensavan.feature.route.stats.api

import kotlinx.serialization.Serializable

/** A split's distance in meters and its duration in seconds. */
@Serializable
data class TrackSplitDto(
    val distanceM: Int,
    val sec: Int,
)

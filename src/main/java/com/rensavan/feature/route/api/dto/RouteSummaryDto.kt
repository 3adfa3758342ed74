/*
 * Holds one route's summary as a serializable value: start coordinates, distance in metres,
 * favorite state, and optional map and preview data.
 */
package com.rensavan.feature.route.api.dto

import kotlinx.serialization.Serializable

/**
 * Only the last three fields have defaults, so decoding may omit them; the others, including
 * nullable ones like city, must be present.
 */
@Serializable
data class RouteSummaryDto(
    val id: String,
    val name: String,
    val sportType: String,
    val distanceM: Int,
    val difficulty: String,
    val startLat: Double,
    val startLng: Double,
    val city: String?,
    val coverUrl: String?,
    val favoritesCount: Int,
    val isFavorited: Boolean,
    val staticMapUrl: String?,
    val previewPath: List<List<Double>>? = null,
    val visibility: String = "PUBLIC",
    val featured: Boolean = false,
)

/*
 * Serializable request body for creating a route, with path and waypoints given as nested lists of
 * doubles.
 */
package com.rensavan.feature.route.api.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, missing optional fields become null and a missing visibility becomes "PUBLIC".
 */
@Serializable
data class CreateRouteRequest(
    val name: String,
    val sportType: String,
    val difficulty: String,
    val path: List<List<Double>>,
    val waypoints: List<List<Double>>? = null,
    val city: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val visibility: String = "PUBLIC",
)

/*
 * Holds the input for creating a venue as a kotlinx-serializable body; optional texts default to
 * null, image and facility lists default to empty, and coordinates, address and prices are
 * required.
 */
package com.rensavan.feature.venue.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateVenueRequest(
    val name: String,
    val sportTypes: List<String>,
    val intro: String? = null,
    val coverUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val priceMinFen: Int,
    val priceMaxFen: Int,
    val businessHours: String? = null,
    val facilities: List<String> = emptyList(),
    val lat: Double,
    val lng: Double,
    val address: String,
)

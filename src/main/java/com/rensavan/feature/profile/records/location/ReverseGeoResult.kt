package com.rensavan.feature.profile.records.location

/**
 * Result of a reverse geocode lookup: an optional [address] line and
 * the nearby [pois].
 */
data class ReverseGeoResult(
    val address: String?,
    val pois: List<GeoPoi>,
)

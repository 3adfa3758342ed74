/*
 * Optional query filters for listing users; every field defaults to null.
 */
package com.rensavan.feature.square.data.model

data class SquareFilters(
    val gender: String? = null,
    val sport: String? = null,
    val level: String? = null,
    val radiusKm: String? = null,
)

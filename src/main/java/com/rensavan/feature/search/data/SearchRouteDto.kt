/*
 * Kotlinx-serializable route record; when a field is absent, featured defaults to false and
 * coverUrl to null.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchRouteDto(
    val routeId: String,
    val name: String,
    val distanceM: Int,
    val featured: Boolean = false,
    val coverUrl: String? = null,
)

/*
 * Decodes one venue search result via kotlinx.serialization; missing coverUrl or distanceM fields
 * become null.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchVenueDto(
    val venueId: String,
    val name: String,
    val address: String,
    val coverUrl: String? = null,
    val distanceM: Int? = null,
)

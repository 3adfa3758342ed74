/*
 * Holds one immutable snapshot of the venue list screen: loading and feature-off flags, the loaded
 * venues, error text and the active filters.
 */
package com.rensavan.feature.venue.list

import com.rensavan.feature.venue.api.dto.VenueDto

data class VenueListUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val venues: List<VenueDto> = emptyList(),
    val error: String? = null,
    val sport: String? = null,
    val priceMin: Int? = null,
    val priceMax: Int? = null,
    val kind: String? = null,
)

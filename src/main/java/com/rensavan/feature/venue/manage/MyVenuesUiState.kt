/*
 * Holds the venue-list screen state; the defaults start loading, with no venues or error.
 */
package com.rensavan.feature.venue.manage

import com.rensavan.feature.venue.api.dto.VenueDto

data class MyVenuesUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val venues: List<VenueDto> = emptyList(),
    val error: String? = null,
)

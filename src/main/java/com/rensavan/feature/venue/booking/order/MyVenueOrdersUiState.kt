/*
 * Holds the venue orders screen state; the defaults describe a screen that is still loading, with
 * no orders, no cancel in progress and no error.
 */
package com.rensavan.feature.venue.booking.order

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

data class MyVenueOrdersUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val orders: List<VenueOrderDto> = emptyList(),
    val cancelling: Boolean = false,
    val error: String? = null,
)

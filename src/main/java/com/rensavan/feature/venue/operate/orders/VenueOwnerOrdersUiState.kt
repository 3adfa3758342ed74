/*
 * List screen state: segment defaults to PENDING, loading starts true, and featureOff makes the
 * screen show the coming-soon page instead of any list.
 */
package com.rensavan.feature.venue.operate.orders

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

internal data class VenueOwnerOrdersUiState(
    val loading: Boolean = true,
    val segment: OwnerOrderSegment = OwnerOrderSegment.PENDING,
    val orders: List<VenueOrderDto> = emptyList(),
    val featureOff: Boolean = false,
    val error: String? = null,
)

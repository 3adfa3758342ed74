/*
 * Order detail state: loading starts true, and order stays null until a fetch succeeds;
 * checkinInFlight tracks a pending check-in.
 */
package com.rensavan.feature.venue.operate.orders

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

internal data class VenueOwnerOrderDetailUiState(
    val loading: Boolean = true,
    val order: VenueOrderDto? = null,
    val checkinInFlight: Boolean = false,
    val error: String? = null,
)

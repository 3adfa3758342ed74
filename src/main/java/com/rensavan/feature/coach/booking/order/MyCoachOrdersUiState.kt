/*
 * Holds the bookings screen state, which starts out loading with no items.
 */
package com.rensavan.feature.coach.booking.order

import com.rensavan.feature.coach.booking.api.dto.OrderDto

data class MyCoachOrdersUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val items: List<MyBookingItem> = emptyList(),
    val error: String? = null,
    val cancelling: Boolean = false,
) {
    /**
     * Recomputed on every read, keeping only order entries and dropping requests.
     */
    val orders: List<OrderDto>
        get() =
            items.filterIsInstance<MyBookingItem.OrderItem>().map { it.order }
}

/*
 * Holds the booking order screen's state as one value: slot loading, order submission, payment
 * progress and an optional error message, defaulting to slots still loading and nothing else set.
 */
package com.rensavan.feature.coach.booking.order

import com.rensavan.feature.coach.booking.api.dto.OrderDto
import com.rensavan.feature.coach.booking.api.dto.SlotDto

data class BookingOrderUiState(
    // Slots
    val loading: Boolean = true,
    val slots: List<SlotDto> = emptyList(),
    // Order creation
    val submitting: Boolean = false,
    val currentOrder: OrderDto? = null,
    // Payment
    val paymentTxnId: String? = null,
    val paying: Boolean = false,
    val paid: Boolean = false,
    // Errors
    val message: String? = null,
)

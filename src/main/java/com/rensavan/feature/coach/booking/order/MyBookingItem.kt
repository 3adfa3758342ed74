package com.rensavan.feature.coach.booking.order

import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto
import com.rensavan.feature.coach.booking.api.dto.OrderDto

/**
 * Union type for displaying a coach booking request or confirmed order
 * in the unified MyCoachOrdersScreen.
 */
sealed class MyBookingItem {
    /**
     * Gives requests and orders one common timestamp, so a mixed list can be sorted without
     * checking each item's type.
     */
    abstract val createdAtMillis: Long

    data class RequestItem(val request: CoachRequestDto) : MyBookingItem() {
        override val createdAtMillis: Long get() = request.createdAtMillis
    }

    data class OrderItem(val order: OrderDto) : MyBookingItem() {
        override val createdAtMillis: Long get() = order.createdAtMillis
    }
}

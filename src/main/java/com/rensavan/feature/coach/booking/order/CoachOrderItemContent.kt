/*
 * Renders the list entry at an index, choosing an order row or a request row by the item's kind
 * and sending row actions to the orders or booking view model.
 */
package com.rensavan.feature.coach.booking.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController

private class CoachOrderItemContent(val items: List<MyBookingItem>, val vm: MyCoachOrdersViewModel, val navController: NavController, val bookingVm: BookingOrderViewModel, val ui: State<MyCoachOrdersUiState>, val bookingUi: State<BookingOrderUiState>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or get throws.
        val item = this.items.get(index)
        when (item) {
            is MyBookingItem.OrderItem -> {
                OrderRow(item.order, this.ui.value.cancelling, { this.vm.cancel(item.order.id) }, { this.navController.navigate("coaches/review/" + item.order.id) })
            }
            is MyBookingItem.RequestItem -> {
                // Every row gets the same cancelling flag, while placing an order from a request
                // reads the booking state's submitting flag instead.
                RequestRow(item.request, this.ui.value.cancelling, { this.vm.cancelRequest(item.request.id) }, { this.bookingVm.placeOrderByRequest(item.request.id) }, this.bookingUi.value.submitting)
            }
        }
    }
}

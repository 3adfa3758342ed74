/*
 * Draws one order row in a lazy list, chosen by index. The row's cancelling flag is read from the
 * shared UI state, and a cancel tap calls the view model with that order's id.
 */
package com.rensavan.feature.venue.booking.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

class VenueOrderItemContent(
    private val items: List<VenueOrderDto>,
    private val vm: MyVenueOrdersViewModel,
    private val uiState: State<MyVenueOrdersUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or this throws.
        val dto = items[index]
        // The row reads uiState.value during composition, so it recomposes when the cancelling
        // flag changes.
        VenueOrderRow(
            dto = dto,
            cancelling = uiState.value.cancelling,
            onCancel = { vm.cancel(dto.id) },
        )
    }
}

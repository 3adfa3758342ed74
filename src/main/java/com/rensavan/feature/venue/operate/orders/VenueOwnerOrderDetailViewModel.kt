/*
 * Holds one order's detail state in a StateFlow, loaded through the booking repository in load and
 * changed by check-ins in checkin. load must run before checkin, because checkin reuses the order
 * id that load stores. A successful check-in clears the in-flight flag and reloads the same order
 * to pick up its new status, while a failed one only clears the flag.
 */
package com.rensavan.feature.venue.operate.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.booking.data.VenueBookingRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class VenueOwnerOrderDetailViewModel(private val repo: VenueBookingRepository) : ViewModel() {
    private val _ui = MutableStateFlow(VenueOwnerOrderDetailUiState())
    val ui: StateFlow<VenueOwnerOrderDetailUiState> = _ui.asStateFlow()
    /**
     * Written by load and read by checkin, so it always holds the most recently requested order
     * id.
     */
    private var currentOrderId = ""

    fun load(orderId: String) = viewModelScope.launch {
        currentOrderId = orderId
        // The existing order is kept, so a reload still shows the previous data while loading.
        _ui.update { it.copy(loading = true, error = null) }
        repo.getOwnerOrder(orderId)
            .onSuccess { dto -> _ui.update { it.copy(loading = false, order = dto) } }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // A failure that is not an SbErrorException, or one with no message, falls back to
                // the generic retry text.
                _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
            }
    }

    fun checkin(method: String) = viewModelScope.launch {
        // The id is captured before the suspending call, so a load for another order that starts
        // meanwhile does not change which order is refreshed afterwards.
        val orderId = currentOrderId
        _ui.update { it.copy(checkinInFlight = true, error = null) }
        repo.checkinOrder(orderId, method)
            .onSuccess {
                _ui.update { s -> s.copy(checkinInFlight = false) }
                // load launches its own coroutine, so the refresh runs after this one and sets
                // loading back to true.
                load(orderId)
            }
            .onFailure {
                _ui.update { s -> s.copy(checkinInFlight = false) }
            }
    }
}

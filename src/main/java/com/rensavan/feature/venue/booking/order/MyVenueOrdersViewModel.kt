/*
 * Holds the state of the user's venue order list and drives loading and cancelling through the
 * repository. Both actions launch in viewModelScope and write into one state flow, and a
 * successful cancel starts a fresh load.
 */
package com.rensavan.feature.venue.booking.order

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

/**
 * "我的场馆订单"列表：加载 + 取消。
 */
class MyVenueOrdersViewModel(private val repo: VenueBookingRepository) : ViewModel() {

    private val _ui = MutableStateFlow(MyVenueOrdersUiState())
    val ui: StateFlow<MyVenueOrdersUiState> = _ui.asStateFlow()

    /**
     * Each call starts a new coroutine and sorts orders newest first by createdAtMillis. On
     * failure, the FEATURE_DISABLED code sets featureOff, and any other failure shows the server
     * message or a fallback text.
     */
    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        repo.myOrders()
            .onSuccess { list -> _ui.update { it.copy(loading = false, featureOff = false, orders = list.sortedByDescending { o -> o.createdAtMillis }, error = null) } }
            .onFailure { e ->
                val code = (e as? SbErrorException)?.error?.code
                // This branch keeps the previous orders, and error stays null because the load
                // cleared it at the start.
                if (code == "FEATURE_DISABLED") _ui.update { it.copy(loading = false, featureOff = true) }
                else _ui.update { it.copy(loading = false, error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试") }
            }
    }

    /** 取消订单，成功后刷新列表。 */
    fun cancel(orderId: String) = viewModelScope.launch {
        _ui.update { it.copy(cancelling = true, error = null) }
        repo.cancel(orderId)
            .onSuccess { _ui.update { s -> s.copy(cancelling = false) }; load() /* 取消后刷新 */ }
            .onFailure { e ->
                _ui.update { it.copy(cancelling = false, error = (e as? SbErrorException)?.error?.message ?: "取消失败，请重试") }
            }
    }
}

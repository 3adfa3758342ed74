/*
 * Loads the user's coach orders and booking requests at the same time, merges them into one list
 * with the newest first, and publishes the result through the ui StateFlow. A FEATURE_DISABLED
 * error from either call sets featureOff instead of an error message. Cancelling an order or a
 * request sets the cancelling flag and reloads the list when it succeeds.
 */
package com.rensavan.feature.coach.booking.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.booking.data.CoachBookingRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyCoachOrdersViewModel(
    private val repo: CoachBookingRepository,
) : ViewModel() {
    private val _ui = MutableStateFlow(MyCoachOrdersUiState())
    val ui: StateFlow<MyCoachOrdersUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        // Both repository calls start before either is awaited, so they run concurrently. Each
        // returns a Result, so a failure arrives as a value rather than as a thrown exception.
        val ordersDeferred = async { repo.myOrders() }
        val requestsDeferred = async { repo.myRequests() }
        val ordersResult = ordersDeferred.await()
        val requestsResult = requestsDeferred.await()

        // 任一端返回 FEATURE_DISABLED 即标记功能关闭
        val disabled = sequenceOf(ordersResult, requestsResult).mapNotNull { r ->
            r.exceptionOrNull() as? SbErrorException
        }.firstOrNull { it.error.code == "FEATURE_DISABLED" }
        // This check runs before the general failure check, so FEATURE_DISABLED wins. For example,
        // if orders fails with another error and requests returns FEATURE_DISABLED, the UI shows
        // featureOff and no message.
        if (disabled != null) {
            _ui.update { it.copy(loading = false, featureOff = true) }
            return@launch
        }

        // Orders comes first in the sequence, so when both calls fail, the orders error message is
        // the one shown.
        val failure = sequenceOf(ordersResult, requestsResult).firstOrNull { it.isFailure }?.exceptionOrNull()
        if (failure != null) {
            val msg = (failure as? SbErrorException)?.error?.message ?: "加载失败，请重试"
            _ui.update { it.copy(loading = false, error = msg) }
            return@launch
        }

        // Both results have succeeded by this point, so the empty-list defaults are not used.
        val orders = ordersResult.getOrDefault(emptyList()).map { MyBookingItem.OrderItem(it) }
        val requests = requestsResult.getOrDefault(emptyList()).map { MyBookingItem.RequestItem(it) }
        val items = (orders + requests).sortedByDescending { it.createdAtMillis }
        _ui.update {
            it.copy(
                loading = false,
                featureOff = false,
                items = items,
            )
        }
    }

    fun cancel(orderId: String) = viewModelScope.launch {
        _ui.update { it.copy(cancelling = true, error = null) }
        repo.cancel(orderId).onSuccess {
            _ui.update { it.copy(cancelling = false) }
            // load() starts its own coroutine, sets loading, and clears error again.
            load()
        }.onFailure { e ->
            val msg = (e as? SbErrorException)?.error?.message ?: "取消失败，请重试"
            _ui.update { it.copy(cancelling = false, error = msg) }
        }
    }

    /** 取消预约请求 */
    fun cancelRequest(requestId: String) = viewModelScope.launch {
        // Follows the same flow as cancel, but calls the request endpoint.
        _ui.update { it.copy(cancelling = true, error = null) }
        repo.cancelRequest(requestId).onSuccess {
            _ui.update { it.copy(cancelling = false) }
            load()
        }.onFailure { e ->
            val msg = (e as? SbErrorException)?.error?.message ?: "取消失败，请重试"
            _ui.update { it.copy(cancelling = false, error = msg) }
        }
    }
}

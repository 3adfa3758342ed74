/*
 * Drives the venue booking order screen by loading an order and confirming its payment, publishing
 * everything through one StateFlow of VenueBookingUiState. The two payment paths differ only in
 * how payment starts: a simulated success call, or the Alipay launcher followed by a sync query.
 * Both then poll the order until its status is PAID or time runs out. Both payment paths set
 * paying while in progress and end with either paid or error.
 */
package com.rensavan.feature.venue.booking.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.AlipayPayStatus
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VenueBookingViewModel(
    private val repo: VenueBookingRepository,
    private val alipay: AlipayPayLauncher,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so coroutines running at the same time each
     * apply their change atomically to the latest state.
     */
    private val _ui = MutableStateFlow(VenueBookingUiState())
    val ui: StateFlow<VenueBookingUiState> = _ui.asStateFlow()

    fun loadOrder(orderId: String) = viewModelScope.launch {
        repo.order(orderId)
            .onSuccess { order -> _ui.update { it.copy(currentOrder = order) } }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载订单失败，请重试"
                _ui.update { it.copy(error = msg) }
            }
    }

    fun simulatePay(orderId: String, paymentTxnId: String) = viewModelScope.launch {
        // Clears an earlier error so a stale message is not shown during the new attempt.
        _ui.update { it.copy(paying = true, error = null) }
        repo.simulateSuccess(paymentTxnId)
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "发起支付失败，请重试"
                _ui.update { it.copy(paying = false, error = msg) }
                // Ends the coroutine here, so no polling happens for a payment that never started.
                return@launch
            }

        // 最多 5 秒轮询订单状态
        var attempts = 0
        // Up to 10 checks 500 ms apart, about 5 seconds plus request time. A failed fetch counts
        // as not paid and uses up an attempt.
        while (attempts < 10) {
            delay(500)
            val order = repo.order(orderId).getOrNull()
            if (order?.status == "PAID") {
                _ui.update { it.copy(paying = false, paid = true) }
                return@launch
            }
            attempts++
        }
        _ui.update { it.copy(paying = false, error = "支付确认超时，请稍后查看订单状态") }
    }

    fun payWithAlipay(orderId: String, paymentTxnId: String, orderStr: String) = viewModelScope.launch {
        _ui.update { it.copy(paying = true, error = null) }
        val result = alipay.pay(orderStr)
        // Only Cancelled stops early; any other status still goes on to sync and polling.
        if (result.status == AlipayPayStatus.Cancelled) {
            _ui.update { it.copy(paying = false, error = "已取消支付") }
            return@launch
        }

        // Its result is not checked; the polling below alone decides between paid and timeout.
        repo.syncQuery(paymentTxnId)

        var attempts = 0
        while (attempts < 10) {
            delay(500)
            val order = repo.order(orderId).getOrNull()
            if (order?.status == "PAID") {
                _ui.update { it.copy(paying = false, paid = true) }
                return@launch
            }
            attempts++
        }
        _ui.update { it.copy(paying = false, error = "支付确认超时，请稍后查看订单状态") }
    }

    fun reset() {
        // 保留第一个字段和 paying，其余恢复默认
        _ui.update { it.copy(it.component1(), null, null, paid = false, error = null) }
    }
}

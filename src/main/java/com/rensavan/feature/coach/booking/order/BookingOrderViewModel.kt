/*
 * Drives a coach-booking order screen through one immutable UI state: loading slots, placing an
 * order, paying for it and confirming payment. Each public method launches a coroutine in
 * viewModelScope, sets a busy flag and clears the message first, then calls the repository and
 * records either data or a user-facing message. Placing an order stores any prepay parameters
 * under the payment transaction id, which the later pay calls take as an argument. Both pay paths
 * confirm success only by polling the order until its status reads PAID.
 */
package com.rensavan.feature.coach.booking.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.booking.api.dto.PlaceOrderRequest
import com.rensavan.feature.coach.booking.data.CoachBookingRepository
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.AlipayPayStatus
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BookingOrderViewModel(
    private val repo: CoachBookingRepository,
    private val alipay: AlipayPayLauncher,
    private val prepayStore: PrepayParamsStore,
) : ViewModel() {
    /**
     * Every update copies the previous state, so fields a method does not name keep their last
     * values across calls.
     */
    private val _ui = MutableStateFlow(BookingOrderUiState())
    val ui: StateFlow<BookingOrderUiState> = _ui.asStateFlow()

    fun loadSlots(coachId: String) = viewModelScope.launch {
        _ui.update { it.copy(loading = true, message = null) }
        repo.coachSlots(coachId)
            .onSuccess { s -> _ui.update { it.copy(loading = false, slots = s) } }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载时段失败，请重试"
                _ui.update { it.copy(loading = false, message = msg) }
            }
    }

    fun placeOrder(slotId: String) = viewModelScope.launch {
        _ui.update { it.copy(submitting = true, message = null) }
        repo.placeOrder(PlaceOrderRequest(slotId))
            .onSuccess { res ->
                res.prepay?.let { p -> p.prepayParams?.let { prepayStore.put(p.paymentTxnId, it) } }
                _ui.update { it.copy(submitting = false, currentOrder = res.order, paymentTxnId = res.prepay?.paymentTxnId) }
            }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // The SLOT_TAKEN code gets its own message, replacing whatever message the server
                // sent.
                val msg = if (err?.code == "SLOT_TAKEN") "该时段已被预约，请选择其他时段"
                    else err?.message ?: "下单失败，请重试"
                _ui.update { it.copy(submitting = false, message = msg) }
            }
    }

    fun payWithAlipay(orderId: String, paymentTxnId: String, orderStr: String) = viewModelScope.launch {
        _ui.update { it.copy(paying = true, message = null) }
        val payRes = alipay.pay(orderStr)
        // Only Cancelled stops the flow; every other status goes on to server-side confirmation.
        if (payRes.status == AlipayPayStatus.Cancelled) {
            _ui.update { it.copy(paying = false, message = "已取消支付") }
            return@launch
        }
        // The sync result is ignored; the polling loop below alone decides the outcome.
        repo.syncQuery(paymentTxnId)
        // At most 10 checks, 500 ms apart, so about 5 seconds before the timeout message; a failed
        // order fetch counts as not yet paid.
        repeat(10) {
            delay(500L)
            val order = repo.order(orderId).getOrNull()
            if (order?.status == "PAID") {
                _ui.update { it.copy(paying = false, paid = true) }
                return@launch
            }
        }
        _ui.update { it.copy(paying = false, message = "支付确认超时，请稍后查看订单状态") }
    }

    fun simulatePay(orderId: String, paymentTxnId: String) = viewModelScope.launch {
        _ui.update { it.copy(paying = true, message = null) }
        repo.simulateSuccess(paymentTxnId)
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "发起支付失败，请重试"
                _ui.update { it.copy(paying = false, message = msg) }
                // Returning from the launch block here skips the polling loop entirely.
                return@launch
            }
        // Poll the order until paid
        repeat(10) {
            delay(500L)
            val order = repo.order(orderId).getOrNull()
            if (order?.status == "PAID") {
                _ui.update { it.copy(paying = false, paid = true) }
                return@launch
            }
        }
        _ui.update { it.copy(paying = false, message = "支付确认超时，请稍后查看订单状态") }
    }

    /**
     * Touches neither loading nor submitting, so no busy indicator is shown while the order loads.
     */
    fun loadOrder(orderId: String) = viewModelScope.launch {
        repo.order(orderId)
            .onSuccess { o -> _ui.update { it.copy(currentOrder = o) } }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载订单失败，请重试"
                _ui.update { it.copy(message = msg) }
            }
    }

    fun placeOrderByRequest(requestId: String) = viewModelScope.launch {
        _ui.update { it.copy(submitting = true, message = null) }
        repo.placeOrderByRequest(requestId)
            .onSuccess { res ->
                res.prepay?.let { p -> p.prepayParams?.let { prepayStore.put(p.paymentTxnId, it) } }
                _ui.update { it.copy(submitting = false, currentOrder = res.order, paymentTxnId = res.prepay?.paymentTxnId) }
            }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "下单失败，请重试"
                _ui.update { it.copy(submitting = false, message = msg) }
            }
    }

    fun reset() {
        // Slots and the loading, submitting and paying flags survive a reset.
        _ui.update { it.copy(currentOrder = null, paymentTxnId = null, paid = false, message = null) }
    }
}

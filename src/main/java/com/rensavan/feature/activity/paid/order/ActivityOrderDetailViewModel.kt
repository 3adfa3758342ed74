/*
 * Loads one order's detail into an observable OrderDetailUi state. Each load() numbers its request
 * so only the latest call writes a result, and a failure after detail is shown keeps that detail
 * without setting an error.
 */
package com.rensavan.feature.activity.paid.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityPaidRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActivityOrderDetailViewModel(
    private val repo: ActivityPaidRepository,
    private val orderId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(OrderDetailUi())
    val ui: StateFlow<OrderDetailUi> = _ui.asStateFlow()

    // 只让最新一次请求的结果写入状态
    private var reqSeq: Int = 0

    fun load(): Job {
        return viewModelScope.launch {
            // Example: loads 1 and 2 overlap, so only result 2 matches reqSeq and result 1 is
            // dropped.
            val thisReq = ++reqSeq
            _ui.update { it.copy(loading = true, error = null) }
            repo.order(orderId).onSuccess { dto ->
                if (thisReq == reqSeq) _ui.value = OrderDetailUi(detail = dto, loading = false)
            }.onFailure { t ->
                if (thisReq == reqSeq) _ui.update {
                    if (it.detail != null) {
                        // Detail already on screen stays, and the failure sets no error.
                        it.copy(loading = false)
                    } else {
                        // Uses the server message if it is non-blank, otherwise the fixed fallback
                        // text.
                        it.copy(loading = false, error = (t as? SbErrorException)?.error?.message?.takeIf { m -> m.isNotBlank() } ?: "加载失败")
                    }
                }
            }
        }
    }
}

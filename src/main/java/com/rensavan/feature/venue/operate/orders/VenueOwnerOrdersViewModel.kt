/*
 * Loads the owner's venue orders once, keeps the full list in memory, and exposes a slice filtered
 * by segment and sorted newest first through the ui StateFlow. load() fetches through the
 * repository, stores the result in allOrders and slices it for the current segment. selectSegment
 * only re-slices the cached list, with no network call, so before a successful load it yields an
 * empty list. A failure whose error code is FEATURE_DISABLED sets featureOff, and any other
 * failure sets an error message.
 */
package com.rensavan.feature.venue.operate.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.booking.data.VenueBookingRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 主理人订单列 ViewModel：3 段筛选在客户端切片。
 *
 * 筛选：
 *   - PENDING (待结算) = status == "PAID"
 *   - COMPLETED (已结算) = status ∈ {COMPLETED, SETTLED}
 *   - REFUNDED (已退款) = status == "REFUNDED"
 *
 * 排序：createdAtMillis DESC
 */
internal class VenueOwnerOrdersViewModel(private val repo: VenueBookingRepository) : ViewModel() {
    private val _ui = MutableStateFlow(VenueOwnerOrdersUiState())
    val ui: StateFlow<VenueOwnerOrdersUiState> = _ui.asStateFlow()
    /**
     * Cache of the last successful fetch; only load replaces it, and every segment switch filters
     * it again.
     */
    private var allOrders: List<VenueOrderDto> = emptyList()

    private fun statusesFor(seg: OwnerOrderSegment): Set<String> = when (seg) {
        OwnerOrderSegment.PENDING -> setOf("PAID")
        OwnerOrderSegment.COMPLETED -> setOf("COMPLETED", "SETTLED")
        OwnerOrderSegment.REFUNDED -> setOf("REFUNDED")
    }

    /**
     * Example: under PENDING, PAID orders created at 5 and 9 come out as 9 then 5; a status that
     * belongs to none of the three sets never appears in any segment.
     */
    private fun filterAndSort(seg: OwnerOrderSegment): List<VenueOrderDto> =
        allOrders
            .filter { it.status in statusesFor(seg) }
            .sortedByDescending { it.createdAtMillis }

    fun load(): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        repo.listOwnerOrders(null).fold(
            onSuccess = { orders ->
                allOrders = orders
                val segment = _ui.value.segment
                _ui.update {
                    it.copy(
                        loading = false,
                        orders = filterAndSort(segment),
                        featureOff = false,
                        error = null,
                    )
                }
            },
            onFailure = { e ->
                val code = (e as? SbErrorException)?.error?.code
                if (code == "FEATURE_DISABLED") {
                    // The orders from an earlier success stay in state, and error is already null
                    // from the start of load.
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update {
                        it.copy(
                            loading = false,
                            error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试",
                        )
                    }
                }
            },
        )
    }

    fun selectSegment(seg: OwnerOrderSegment) {
        _ui.update { it.copy(segment = seg, orders = filterAndSort(seg)) }
    }
}

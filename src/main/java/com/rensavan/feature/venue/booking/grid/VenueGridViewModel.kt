/*
 * Drives a venue booking grid: load fetches the date tabs, selects the first date and chains into
 * selectDate, which fetches that day's courts and slots and maps them into cells. Taps go through
 * toggle into the selected list, and submit sends all selected slot ids as one order, stores any
 * prepay params and hands the prepay to the caller's callback. Every result lands in one
 * StateFlow. venueId is set only by load and reused by selectDate and submit, so load must run
 * first.
 */
package com.rensavan.feature.venue.booking.grid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import com.rensavan.feature.venue.booking.api.dto.GridDto
import com.rensavan.feature.venue.booking.api.dto.PrepayDto
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 场地网格订场的 ViewModel
 * - 日期标签
 * - 按日期加载时间网格
 * - 多选切换
 * - 一键支付：用 selected slot 批量下单，把 prepay 返回到 onPrepay 回调
 *
 * 失败 / 加载由 UI 监听 [state] 响应。
 */
class VenueGridViewModel(
    private val repo: VenueBookingRepository,
    private val prepayStore: PrepayParamsStore,
) : ViewModel() {

    private val _state = MutableStateFlow(GridUiState())
    val state: StateFlow<GridUiState> = _state.asStateFlow()

    /**
     * Stays empty until load runs; selectDate and submit send whatever value it holds.
     */
    private var venueId: String = ""

    fun load(venueId: String) {
        this.venueId = venueId
        viewModelScope.launch {
            _state.update { it.copy(loading = true, errorToast = null) }

            // 拉日期标签
            val daysResult = repo.gridDays(venueId)
            // An empty days list leaves selectedDate null, so no grid request is made.
            daysResult.onSuccess { dto ->
                val firstDate = dto.days.firstOrNull()?.date
                _state.update {
                    it.copy(
                        loading = false,
                        days = dto.days,
                        selectedDate = firstDate,
                        featureOff = false,
                        refundFullHours = dto.refundFullHours,
                        refundPartialPct = dto.refundPartialPct,
                    )
                }
                // selectDate launches its own coroutine, so load's job finishes without waiting
                // for the grid.
                if (firstDate != null) selectDate(firstDate)
            }.onFailure { e ->
                val sb = (e as? SbErrorException)?.error
                // FEATURE_DISABLED switches to the off state with no toast. Any other failure,
                // including one that is not an SbErrorException, shows the server message or a
                // fixed fallback.
                if (sb?.code == "FEATURE_DISABLED") {
                    _state.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _state.update { it.copy(loading = false, errorToast = sb?.message ?: "加载失败，请重试") }
                }
            }
        }
    }

    /**
     * Cells and selection are cleared first, so picks never carry over to another date. The
     * returned Job lets submit wait for the refresh. Unlike load, no loading flag is set here.
     */
    fun selectDate(date: String) = viewModelScope.launch {
        _state.update {
            it.copy(selectedDate = date, cells = emptyList(), selected = emptyList(), errorToast = null)
        }
        repo.grid(venueId, date).onSuccess { dto ->
            _state.update {
                it.copy(
                    courts = dto.courts,
                    cells = mapToCells(dto),
                    featureOff = false,
                )
            }
        }.onFailure { e ->
            val sb = (e as? SbErrorException)?.error
            if (sb?.code == "FEATURE_DISABLED") {
                _state.update { it.copy(featureOff = true, errorToast = null) }
            } else {
                _state.update { it.copy(errorToast = sb?.message ?: "加载场次失败，请重试") }
            }
        }
    }

    fun toggle(cell: GridCell) {
        _state.update { it.copy(selected = toggleCell(it.selected, cell)) }
    }

    fun clearToast() {
        _state.update { it.copy(errorToast = null) }
    }

    /** 提交当前选中场次，prepay 交给 onPrepay 回调；成功与否通过 [state] 更新 */
    fun submit(onPrepay: (orderId: String, prepay: PrepayDto, refundFullHours: Int, refundPartialPct: Int) -> Unit) =
        viewModelScope.launch {
            // The ids are read once at launch. An empty selection returns without touching state.
            val ids = _state.value.selected.map { it.slotId }
            if (ids.isEmpty()) return@launch
            _state.update { it.copy(submitting = true, errorToast = null) }
            repo.placeOrder(venueId, ids).onSuccess { resp ->
                _state.update { it.copy(submitting = false) }
                val prepay = resp.prepay
                // With no prepay in the response, the order is placed but onPrepay is never
                // called.
                if (prepay != null) {
                    // 把 prepayParams 存到进程内 store，供支付流程取用
                    prepay.prepayParams?.let { prepayStore.put(prepay.paymentTxnId, it) }
                    onPrepay(
                        resp.order.id,
                        prepay,
                        _state.value.refundFullHours,
                        _state.value.refundPartialPct,
                    )
                }
            }.onFailure { e ->
                _state.update { it.copy(submitting = false) }
                val sb = (e as? SbErrorException)?.error
                if (sb?.code == "VENUE_SLOT_TAKEN") {
                    // 有场次被抢：清选中，重拉当前日期
                    _state.update { it.copy(selected = emptyList()) }
                    // selectDate begins by clearing errorToast. join makes the refresh finish
                    // before the toast below is set; without it, the refresh could wipe the
                    // message.
                    _state.value.selectedDate?.let { selectDate(it).join() }
                    _state.update { it.copy(errorToast = "所选场次已被订走，请重新选择") }
                } else {
                    _state.update { it.copy(errorToast = sb?.message ?: "下单失败，请重试") }
                }
            }
        }

    /**
     * Court names are looked up by id. A slot with an unknown courtId gets the fallback name, and
     * only the exact status "OPEN" makes a cell open. For example, court c1 named "A" with slots
     * (c1, OPEN) and (c9, BOOKED) gives cell "A" open and a fallback-named cell that is closed.
     */
    private fun mapToCells(dto: GridDto): List<GridCell> {
        val courtById = dto.courts.associateBy { it.id }
        return dto.slots.map { s ->
            GridCell(
                slotId = s.id,
                courtId = s.courtId,
                courtName = courtById[s.courtId]?.name ?: "场地",
                startAtMillis = s.startAtMillis,
                priceFen = s.priceFen,
                open = s.status == "OPEN",
            )
        }
    }
}

/*
 * Holds the state of a venue owner's slot grid screen and drives it through the repository. load
 * stores the venue id that every later call reuses, fetches the day list, then selects the first
 * day; selecting a day fetches its courts and slots and maps them into owner cells. Closing a slot
 * takes a confirm step (requestCloseSlot, then confirmCloseSlot or dismissConfirm), and both close
 * and open reload the selected day on success. A FEATURE_DISABLED error code sets featureOff
 * instead of an error toast. load must run before the other calls, because they all send venueId.
 */
package com.rensavan.feature.venue.operate.grid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.booking.api.dto.GridDto
import com.rensavan.feature.venue.booking.data.VenueBookingRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 场地运营利用率网格 ViewModel。
 *
 * 状态机：
 *  - 端点 1 `gridDays` ok → days 填充，自动选中首日并加载该日网格
 *  - 端点 1 errorCode=FEATURE_DISABLED → `featureOff = true`（占位，不报错）
 *  - 端点 2 `grid` ok → courts + cells 填充；FEATURE_DISABLED → featureDisabled
 *  - 端点 3 `closeSlots` ok → 刷新当前日网格
 *  - 端点 4 `openSlots` ok → 刷新当前日网格
 */
class VenueGridManageViewModel(
    private val repo: VenueBookingRepository,
) : ViewModel() {

    /**
     * Every change goes through update, which applies the copy atomically, so coroutines that
     * finish at the same time do not overwrite each other's fields.
     */
    private val _state = MutableStateFlow(GridManageState())
    val state: StateFlow<GridManageState> = _state.asStateFlow()

    /**
     * Only load sets this; selectDate, confirmCloseSlot and openSlot send whatever value it holds
     * at the time.
     */
    private var venueId: String = ""

    fun load(venueId: String) {
        this.venueId = venueId
        viewModelScope.launch {
            _state.update { it.copy(loading = true, errorToast = null) }
            // With an empty day list, firstDate is null, so no grid is requested and selectedDate
            // stays null. Later close or open calls then skip their refresh.
            repo.gridDays(venueId).onSuccess { dto ->
                val firstDate = dto.days.firstOrNull()?.date
                _state.update {
                    it.copy(
                        loading = false,
                        days = dto.days,
                        selectedDate = firstDate,
                        featureOff = false,
                    )
                }
                // 自动加载首日网格
                if (firstDate != null) selectDate(firstDate)
            }.onFailure { e ->
                val sbError = (e as? SbErrorException)?.error
                // A failure that is not an SbErrorException gives a null sbError and takes the
                // generic toast branch.
                if (sbError?.code == "FEATURE_DISABLED") {
                    // 功能未开启：显示占位，不弹错误提示
                    _state.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _state.update { it.copy(loading = false, errorToast = sbError?.message ?: "加载失败，请重试") }
                }
            }
        }
    }

    /**
     * Returns the launched Job; callers here ignore it, so overlapping calls can finish in any
     * order.
     */
    fun selectDate(date: String) = viewModelScope.launch {
        // Cells are cleared before the request so the previous day's cells never show under the
        // new date; courts stay until the response replaces them.
        _state.update { it.copy(selectedDate = date, cells = emptyList(), errorToast = null) }
        repo.grid(venueId, date, ownerScope = true).onSuccess { dto ->
            _state.update {
                it.copy(courts = dto.courts, cells = mapOwnerCells(dto), featureOff = false)
            }
        }.onFailure { e ->
            val sbError = (e as? SbErrorException)?.error
            if (sbError?.code == "FEATURE_DISABLED") {
                _state.update { it.copy(featureOff = true, errorToast = null) }
            } else {
                _state.update { it.copy(errorToast = sbError?.message ?: "加载场次失败，请重试") }
            }
        }
    }

    fun clearToast() = _state.update { it.copy(errorToast = null) }

    /** 触发封场确认弹层 */
    fun requestCloseSlot(slotId: String) {
        _state.update { it.copy(confirmCloseSlotId = slotId) }
    }

    /** 用户取消封场弹层 */
    fun dismissConfirm() {
        _state.update { it.copy(confirmCloseSlotId = null) }
    }

    /**
     * 端点 3 `closeSlots` — 用户确认后执行，成功即刷新本日网格。
     */
    fun confirmCloseSlot(slotId: String) = viewModelScope.launch {
        // Clearing confirmCloseSlotId in the same update closes the dialog as soon as the request
        // starts.
        _state.update { it.copy(mutating = true, errorToast = null, confirmCloseSlotId = null) }
        repo.closeSlots(venueId, listOf(slotId)).onSuccess {
            // 刷新本日网格
            _state.update { it.copy(mutating = false) }
            // selectDate launches its own coroutine, so the refresh runs after this one returns
            // and mutating is already false while the grid reloads.
            _state.value.selectedDate?.let { selectDate(it) }
        }.onFailure {
            _state.update { it.copy(mutating = false) }
        }
    }

    /**
     * 端点 4 `openSlots` — 成功即刷新本日网格。
     */
    fun openSlot(slotId: String) = viewModelScope.launch {
        _state.update { it.copy(mutating = true, errorToast = null) }
        repo.openSlots(venueId, listOf(slotId)).onSuccess {
            _state.update { it.copy(mutating = false) }
            // 刷新本日网格
            _state.value.selectedDate?.let { selectDate(it) }
        }.onFailure {
            _state.update { it.copy(mutating = false) }
        }
    }

    // ─── 私有工具 ────────────────────────────────────────────────────────

    private fun mapOwnerCells(grid: GridDto): List<OwnerGridCell> {
        // A slot whose courtId has no matching court gets the fallback name shown below.
        val courtMap = grid.courts.associateBy { it.id }
        return grid.slots.map { slot ->
            OwnerGridCell(
                slotId = slot.id,
                courtId = slot.courtId,
                courtName = courtMap[slot.courtId]?.name ?: "场地",
                startAtMillis = slot.startAtMillis,
                priceFen = slot.priceFen,
                status = parseStatus(slot.status),
            )
        }
    }

    /**
     * The match is exact and case-sensitive: "OPEN" maps to OPEN, but any other string, such as
     * "open", falls to CLOSED, the same as "CLOSED".
     */
    private fun parseStatus(status: String): OwnerCellStatus = when (status) {
        "OPEN" -> OwnerCellStatus.OPEN
        "BOOKED" -> OwnerCellStatus.BOOKED
        "HELD" -> OwnerCellStatus.HELD
        "CLOSED" -> OwnerCellStatus.CLOSED
        else -> OwnerCellStatus.CLOSED
    }
}

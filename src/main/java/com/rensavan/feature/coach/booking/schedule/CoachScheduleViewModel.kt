/*
 * Loads the coach's own slots, publishes new ones and deletes old ones through the repository, and
 * feeds every outcome into one CoachScheduleUiState flow. A successful publish or delete calls
 * load again, so the list is refreshed from the server. A failed publish or delete keeps the
 * current slots and only sets an error.
 */
package com.rensavan.feature.coach.booking.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.booking.api.dto.PublishSlotRequest
import com.rensavan.feature.coach.booking.data.CoachBookingRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 教练档期 VM：mySlots 加载（区分特性关闭） + 发布（成功自动刷新） + 撤回 */
class CoachScheduleViewModel(
    private val repo: CoachBookingRepository,
) : ViewModel() {
    private val _ui = MutableStateFlow(CoachScheduleUiState())
    val ui: StateFlow<CoachScheduleUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        // On success featureOff is reset, so a later successful load clears an earlier disabled
        // state.
        repo.mySlots()
            .onSuccess { list ->
                _ui.update { it.copy(loading = false, slots = list, featureOff = false) }
            }
            .onFailure { e ->
                val code = (e as? SbErrorException)?.error?.code
                // Error stays null here because load cleared it at the start, so only featureOff
                // is set. A failure that is not an SbErrorException has a null code and goes to
                // the else branch.
                if (code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update {
                        it.copy(
                            loading = false,
                            error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试",
                        )
                    }
                }
            }
    }

    fun publish(startAtMillis: Long, endAtMillis: Long) = viewModelScope.launch {
        _ui.update { it.copy(submitting = true, error = null) }
        repo.publishSlot(PublishSlotRequest(startAtMillis, endAtMillis))
            .onSuccess {
                _ui.update { it.copy(submitting = false) }
                // load starts as its own coroutine and resets loading and error itself.
                load()
            }
            .onFailure { e ->
                _ui.update {
                    it.copy(
                        submitting = false,
                        error = (e as? SbErrorException)?.error?.message ?: "发布失败，请重试",
                    )
                }
            }
    }

    /**
     * Unlike publish, delete never sets submitting.
     */
    fun delete(slotId: String) = viewModelScope.launch {
        repo.deleteSlot(slotId)
            .onSuccess { load() }
            .onFailure { e ->
                _ui.update {
                    it.copy(error = (e as? SbErrorException)?.error?.message ?: "删除失败，请重试")
                }
            }
    }
}

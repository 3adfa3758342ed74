/*
 * Drives the coach request inbox. load fetches requests from the repository, and accept or reject
 * send one request's decision and then reload the list. All three publish results through one
 * state flow by copying the current state with changed fields. A failure whose error code marks
 * the feature as disabled sets featureOff instead of an error message. Other failures show the
 * server's message or a fixed fallback.
 */
package com.rensavan.feature.coach.booking.request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.booking.data.CoachBookingRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CoachRequestInboxViewModel(private val repo: CoachBookingRepository) : ViewModel() {

    private val _ui = MutableStateFlow(CoachRequestInboxUiState())
    val ui: StateFlow<CoachRequestInboxUiState> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Clears any earlier error so a retry starts clean. featureOff keeps its old value until
        // the result arrives.
        _ui.update { it.copy(loading = true, error = null) }
        repo.coachRequests()
            .onSuccess { list -> _ui.update { it.copy(loading = false, requests = list, featureOff = false) } }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // A failure that is not an SbErrorException leaves err null, so it falls through
                // to the fallback message below.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                }
            }
    }

    fun accept(id: String): Job = viewModelScope.launch {
        _ui.update { it.copy(acting = true, error = null) }
        repo.acceptRequest(id)
            .onSuccess {
                _ui.update { it.copy(acting = false) }
                // Starts a separate coroutine, so the Job returned by accept completes without
                // waiting for this reload.
                load()
            }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                _ui.update { it.copy(acting = false, error = err?.message ?: "操作失败，请重试") }
            }
    }

    fun reject(id: String): Job = viewModelScope.launch {
        _ui.update { it.copy(acting = true, error = null) }
        repo.rejectRequest(id)
            .onSuccess {
                _ui.update { it.copy(acting = false) }
                load()
            }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                _ui.update { it.copy(acting = false, error = err?.message ?: "操作失败，请重试") }
            }
    }
}

/*
 * Sends a custom booking request for one coach and time range through the repository and reports
 * its progress as a read-only state flow. submit first sets submitting and clears any old error.
 * On success it sets done; on failure it stores the server's message when the error is an
 * SbErrorException, otherwise a fixed fallback text.
 */
package com.rensavan.feature.coach.booking.request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.booking.api.dto.CreateRequestRequest
import com.rensavan.feature.coach.booking.data.CoachBookingRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RequestCustomViewModel(
    private val repo: CoachBookingRepository,
) : ViewModel() {
    /**
     * Only this class writes the state; callers see the read-only ui view.
     */
    private val _ui = MutableStateFlow(RequestCustomUiState())
    val ui: StateFlow<RequestCustomUiState> = _ui.asStateFlow()

    fun submit(coachId: String, startAtMillis: Long, endAtMillis: Long, note: String?) = viewModelScope.launch {
        _ui.update { it.copy(submitting = true, error = null) }
        // A blank note is sent as null, so a note of "  " reaches the request as null, not as
        // spaces.
        repo.createRequest(
            CreateRequestRequest(coachId, startAtMillis, endAtMillis, note?.takeIf { it.isNotBlank() }),
        ).fold(
            onSuccess = { _ui.update { it.copy(submitting = false, done = true) } },
            onFailure = { e ->
                _ui.update {
                    it.copy(
                        submitting = false,
                        error = (e as? SbErrorException)?.error?.message ?: "提交失败，请重试",
                    )
                }
            },
        )
    }
}

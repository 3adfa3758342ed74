/*
 * Holds a coach application form in a single StateFlow and moves it through loading, editing and
 * submitting. load fills the form from the repository's existing record, and each setter or toggle
 * changes one field with an atomic update. submit checks the sports selection, sends a
 * CreateCoachRequest built from a snapshot of the state, and writes back either the review status
 * or an error. The isLoading and isSubmitting flags are set before each repository call and
 * cleared on both success and failure.
 */
package com.rensavan.feature.coach.apply

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.api.dto.CreateCoachRequest
import com.rensavan.feature.coach.data.CoachRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CoachApplyViewModel(
    private val repo: CoachRepository
) : ViewModel() {

    /**
     * Only this class writes the state; ui exposes the same flow read-only to observers.
     */
    private val _ui = MutableStateFlow(CoachApplyUiState())
    val ui: StateFlow<CoachApplyUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(isLoading = true) }
        repo.me()
            .onSuccess { me ->
                _ui.update {
                    // A successful null result means there is no existing record, so only the
                    // loading flag is cleared and the form keeps the values it already has.
                    if (me == null) {
                        it.copy(isLoading = false)
                    } else {
                        it.copy(
                            isLoading = false,
                            reviewStatus = me.status,
                            reviewNote = me.reviewNote,
                            selectedSports = me.sportTypes.toSet(),
                            bio = me.bio.orEmpty(),
                            certImageUrls = me.certImageUrls,
                            priceFen = me.priceFen,
                            serviceLat = me.serviceLat,
                            serviceLng = me.serviceLng,
                            serviceAreaText = me.serviceAreaText
                        )
                    }
                }
            }
            .onFailure {
                // Load failures are not shown; the form stays editable with whatever it held
                // before.
                _ui.update { it.copy(isLoading = false) }
            }
    }

    fun toggleSport(sport: String) {
        _ui.update { s ->
            val new = if (sport in s.selectedSports) s.selectedSports - sport else s.selectedSports + sport
            s.copy(selectedSports = new)
        }
    }

    fun setBio(v: String) {
        _ui.update { it.copy(bio = v) }
    }

    fun addCertImage(url: String) {
        _ui.update { it.copy(certImageUrls = it.certImageUrls + url) }
    }

    fun removeCertImage(url: String) {
        _ui.update { it.copy(certImageUrls = it.certImageUrls - url) }
    }

    fun setPriceFen(v: Int?) {
        _ui.update { it.copy(priceFen = v) }
    }

    fun setServiceArea(lat: Double?, lng: Double?, text: String?) {
        _ui.update { it.copy(serviceLat = lat, serviceLng = lng, serviceAreaText = text) }
    }

    fun submit() = viewModelScope.launch {
        // The request below is built from this snapshot, so edits made while the call is in flight
        // are not sent.
        val state = _ui.value
        if (state.selectedSports.isEmpty()) {
            _ui.update { it.copy(errorMessage = "请至少选择一项运动") }
            return@launch
        }
        // Clears the previous error and the needL2 flag so neither outlives a new
        // attempt.
        _ui.update { it.copy(isSubmitting = true, errorMessage = null, needL2 = false) }
        // Blank bio and blank area text are sent as null rather than as empty strings, and the
        // sports set is sent as a list in its iteration order.
        val result = repo.apply(
            CreateCoachRequest(
                sportTypes = state.selectedSports.toList(),
                bio = state.bio.takeIf { it.isNotBlank() },
                certImageUrls = state.certImageUrls,
                priceFen = state.priceFen,
                serviceLat = state.serviceLat,
                serviceLng = state.serviceLng,
                serviceAreaText = state.serviceAreaText?.takeIf { it.isNotBlank() }
            )
        )
        result
            .onSuccess { me ->
                _ui.update {
                    it.copy(
                        isSubmitting = false,
                        submitted = true,
                        reviewStatus = me.status,
                        reviewNote = me.reviewNote
                    )
                }
            }
            .onFailure { ex ->
                val err = (ex as? SbErrorException)?.error
                // This code is shown through the needL2 flag rather than errorMessage,
                // which stays null after the reset above.
                if (err?.code == "COACH_L2_REQUIRED") {
                    _ui.update { it.copy(isSubmitting = false, needL2 = true) }
                } else {
                    _ui.update {
                        it.copy(
                            isSubmitting = false,
                            errorMessage = err?.message ?: "提交失败，请重试"
                        )
                    }
                }
            }
    }
}

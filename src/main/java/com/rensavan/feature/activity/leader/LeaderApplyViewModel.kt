/*
 * Keeps the leader-application form in one StateFlow that user edits and two repository calls
 * update. load fetches the current credential and lays its non-null fields over the existing
 * state. The setters and toggleSport edit the form, and submit checks it, sends the request and
 * records the result.
 */
package com.rensavan.feature.activity.leader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.api.dto.LeaderApplyRequest
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.match.data.model.SportType
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeaderApplyViewModel(private val repo: ActivityRepository) : ViewModel() {

    private val _ui = MutableStateFlow(LeaderApplyUiState())
    val ui: StateFlow<LeaderApplyUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true) }
        repo.leaderCredential()
            .onSuccess { cred ->
                _ui.update {
                    // A successful result may carry a null credential, or null fields; each field
                    // then keeps its previous value rather than being cleared.
                    it.copy(
                        loading          = false,
                        tier             = cred?.tier ?: it.tier,
                        applicationStatus = cred?.applicationStatus ?: it.applicationStatus,
                        ledCount         = cred?.ledCount ?: it.ledCount,
                        avgRating        = cred?.avgRating ?: it.avgRating,
                    )
                }
            }
            .onFailure {
                // Failure only clears the loading flag; no error message is shown.
                _ui.update { it.copy(loading = false) }
            }
    }

    fun setExperience(v: String) = _ui.update { it.copy(experience = v) }
    fun setCertUrl(v: String?)    = _ui.update { it.copy(certUrl = v) }
    /**
     * Sports are stored by enum name, so toggling the same sport twice restores the original set.
     */
    fun toggleSport(s: SportType) = _ui.update {
        val name = s.name
        it.copy(
            selectedSports = if (name in it.selectedSports)
                it.selectedSports - name
            else
                it.selectedSports + name
        )
    }

    fun submit() = viewModelScope.launch {
        // This snapshot is read once, so edits made while the request runs are not sent.
        val state = _ui.value
        if (state.experience.isBlank() || state.selectedSports.isEmpty()) {
            // Both experience and at least one sport are required; submitting stays false on this
            // path.
            _ui.update { it.copy(error = "请填写经验并选择擅长运动") }
            return@launch
        }
        _ui.update { it.copy(submitting = true, error = null) }
        repo.applyLeader(
            LeaderApplyRequest(
                state.experience,
                state.selectedSports.toList(),
                state.certUrl,
            )
        ).onSuccess {
            // The status is set to PENDING locally, without reloading the credential.
            _ui.update { it.copy(submitting = false, submitted = true, applicationStatus = "PENDING") }
        }.onFailure { e ->
            val msg = (e as? SbErrorException)?.error?.message ?: "提交失败，请重试"
            _ui.update { it.copy(submitting = false, error = msg) }
        }
    }
}

/*
 * Drives the coach detail screen through one StateFlow of immutable snapshots. load() fetches the
 * coach and starts loadReviews() only on success. loadReviews() can also run on its own to
 * refresh. Both launch in viewModelScope and return their Job.
 */
package com.rensavan.feature.coach.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.data.CoachRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 教练详情页 VM：load() 调 detail；detail 成功后自动 loadReviews。
 */
class CoachDetailViewModel(
    private val repo: CoachRepository,
    private val coachId: String
) : ViewModel() {

    private val _ui = MutableStateFlow(CoachDetailUiState())
    val ui: StateFlow<CoachDetailUiState> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Clears any earlier error so that a retry starts from a clean loading state.
        _ui.update { it.copy(loading = true, error = null) }
        repo.detail(coachId)
            .onSuccess { coach ->
                _ui.update { it.copy(loading = false, coach = coach, reviewsLoading = true) }
                loadReviews()
            }
            .onFailure { e ->
                _ui.update { it.copy(
                    loading = false,
                    error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试"
                ) }
            }
    }

    fun loadReviews(): Job = viewModelScope.launch {
        _ui.update { it.copy(reviewsLoading = true) }
        repo.listReviews(coachId)
            .onSuccess { resp ->
                _ui.update { it.copy(
                    reviewsLoading = false,
                    reviews = resp.reviews
                ) }
            }
            .onFailure {
                // A review failure keeps any earlier list and sets no error, so the loaded detail
                // stays visible.
                _ui.update { it.copy(reviewsLoading = false) }
            }
    }
}

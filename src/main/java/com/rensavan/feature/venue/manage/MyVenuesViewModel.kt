/*
 * Loads venues from the repository into one state flow that the screen observes, and maps venue
 * status codes to display labels; a FEATURE_DISABLED failure sets a feature-off flag instead of an
 * error message.
 */
package com.rensavan.feature.venue.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyVenuesViewModel(private val repo: VenueRepository) : ViewModel() {

    private val _ui = MutableStateFlow(MyVenuesUiState())
    val ui: StateFlow<MyVenuesUiState> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Clears the previous error and sets loading before the call, so a retry starts clean;
        // venues from an earlier load stay in state on failure.
        _ui.update { it.copy(loading = true, error = null) }
        repo.myVenues()
            .onSuccess { list -> _ui.update { it.copy(venues = list, loading = false, featureOff = false) } }
            .onFailure { ex ->
                val err = (ex as? SbErrorException)?.error
                // Any other failure, including one that is not an SbErrorException (err is null),
                // shows the server message or the fixed retry text.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                }
            }
    }
}

/**
 * Unknown codes pass through unchanged; for example, "ARCHIVED" displays as "ARCHIVED".
 */
fun venueStatusLabel(status: String) = when (status) {
    "APPROVED" -> "已通过"
    "PENDING"  -> "审核中"
    "REJECTED" -> "已驳回"
    "SUSPENDED" -> "已下架"
    else -> status
}

/*
 * Keeps a venue's court list and the loading and saving flags in one StateFlow, and adds or edits
 * courts through the repository. Each add or edit sets saving, calls the repository, and on
 * success bumps saveSuccessTick and calls load again so the list is refetched. load maps a
 * FEATURE_DISABLED error to featureOff.
 */
package com.rensavan.feature.venue.operate.courts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.booking.api.dto.AddCourtRequest
import com.rensavan.feature.venue.booking.api.dto.UpdateCourtRequest
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VenueCourtManageViewModel(
    private val repo: VenueBookingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(CourtManageState())
    val state: StateFlow<CourtManageState> = _state.asStateFlow()

    private var venueId: String = ""

    fun load(venueId: String) = viewModelScope.launch {
        this@VenueCourtManageViewModel.venueId = venueId
        // Clears featureOff at the start, so an earlier disabled result does not stay on screen
        // while the new request runs.
        _state.update { it.copy(loading = true, featureOff = false) }
        repo.listCourts(venueId)
            .onSuccess { list ->
                _state.update {
                    // sortedBy is stable, so courts with equal sortOrder keep the order the
                    // repository returned.
                    it.copy(
                            loading = false,
                            courts = list.sortedBy { c -> c.sortOrder },
                            featureOff = false,
                    )
                }
            }
            .onFailure { err ->
                // The backend reports a switched-off court management feature with this error code.
                val disabled =
                        (err as? SbErrorException)?.error?.code == "FEATURE_DISABLED"
                // copy leaves courts untouched, so after a failure the previous list stays
                // visible; any other error code gives featureOff false.
                _state.update {
                    it.copy(
                            loading = false,
                            featureOff = disabled,
                    )
                }
            }
    }

    fun addCourt(venueId: String, name: String?) = viewModelScope.launch {
        _state.update { it.copy(saving = true) }
        // A blank name such as "  " is sent as null rather than as whitespace.
        repo.addCourt(venueId, AddCourtRequest(name = name?.takeIf { it.isNotBlank() }))
            .onSuccess {
                // The tick rises on every success, so the UI can react to two identical saves in a
                // row.
                _state.update { it.copy(saving = false, saveSuccessTick = it.saveSuccessTick + 1) }
                // load starts its own coroutine and is not awaited; saving is already false before
                // the refetch finishes.
                load(venueId)
            }
            .onFailure { _state.update { it.copy(saving = false) } }
    }

    fun updateCourt(venueId: String, courtId: String, name: String?, enabled: Boolean?) =
            viewModelScope.launch {
                _state.update { it.copy(saving = true) }
                // The name is trimmed to null the same way as in addCourt, and a null enabled is
                // passed through unchanged.
                repo.updateCourt(
                        venueId,
                        courtId,
                        UpdateCourtRequest(name = name?.takeIf { it.isNotBlank() }, enabled = enabled),
                )
                    .onSuccess {
                        _state.update { it.copy(saving = false, saveSuccessTick = it.saveSuccessTick + 1) }
                        load(venueId)
                    }
                    .onFailure { _state.update { it.copy(saving = false) } }
            }
}

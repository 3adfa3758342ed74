/*
 * Fetches venues from the repository and shows one chosen venue as screen state. Logout signs out,
 * then tells the screen through a one-shot event. load and logout each launch a coroutine in
 * viewModelScope and return its Job. load writes only to _ui and logout writes only to _events.
 * The screen watches ui for the latest state and collects events to react after logout.
 */
package com.rensavan.feature.venue.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.venue.data.VenueRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VenueAccountSettingsViewModel(
    private val venueRepository: VenueRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _ui = MutableStateFlow(VenueAccountSettingsUiState())
    val ui: StateFlow<VenueAccountSettingsUiState> = _ui.asStateFlow()

    private val _events = MutableSharedFlow<VenueAccountSettingsEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<VenueAccountSettingsEvent> = _events.asSharedFlow()

    fun load(): Job =
        viewModelScope.launch {
            // Turns loading back on and clears any earlier error before the suspending fetch, so a
            // reload shows progress again.
            _ui.update { it.copy(loading = true, error = null) }
            val venuesResult = venueRepository.myVenues()
            _ui.update { state ->
                venuesResult.fold(
                    onSuccess = { list ->
                        // Prefer an approved venue, otherwise fall back to the first one
                        val venue = list.firstOrNull { it.status == "APPROVED" } ?: list.firstOrNull()
                        state.copy(
                            loading = false,
                            venueName = venue?.name,
                            address = venue?.address,
                            status = venue?.status,
                            error = null,
                        )
                    },
                    onFailure = {
                        state.copy(
                            loading = false,
                            venueName = null,
                            address = null,
                            status = null,
                            error = null,
                        )
                    },
                )
            }
        }

    fun logout(): Job =
        viewModelScope.launch {
            authRepository.logout()
            // Emitted only after logout returns. The one-slot buffer lets tryEmit succeed without
            // suspending. With no collector the event is dropped, since nothing is replayed.
            _events.tryEmit(VenueAccountSettingsEvent.LoggedOut)
        }
}

/*
 * Loads one venue's details into a single UI state flow, using either the signed-in repository or
 * the guest remote depending on the current auth state. load() marks the state as loading, fetches
 * the venue, and maps each possible result onto fields of VenueDetailUiState. Dynamics are
 * requested only from afterVenueLoaded, so they are fetched after a venue arrives and inside the
 * same coroutine. All writes go through _ui.update, and the screen reads them through ui.
 */
package com.rensavan.feature.venue.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.guest.data.guestRateLimitedMessage
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.api.dto.isPublicFree
import com.rensavan.feature.venue.data.VenueRepository
import com.rensavan.feature.venue.dynamic.data.VenueDynamicRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VenueDetailViewModel(
    private val repo: VenueRepository,
    private val dynamicRepo: VenueDynamicRepository,
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {
    private val _ui = MutableStateFlow(VenueDetailUiState())
    val ui: StateFlow<VenueDetailUiState> = _ui.asStateFlow()

    /**
     * False whenever authStateHolder is null or its state is not Guest, so an instance built
     * without auth dependencies always takes the signed-in path.
     */
    private val isGuest: Boolean
        get() = authStateHolder?.state?.value is AuthState.Guest

    /**
     * Each call launches its own coroutine and returns its Job; the first update clears error so a
     * retry does not keep showing the previous message while loading.
     */
    fun load(id: String): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        if (!isGuest) {
            // 已登录：直接请求场馆详情
            repo.detail(id).onSuccess { dto ->
                _ui.update { it.copy(loading = false, venue = dto, featureOff = false) }
                afterVenueLoaded(id, dto)
            }.onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // A FEATURE_DISABLED code sets featureOff instead of an error; any other failure,
                // including one that is not an SbErrorException, shows the server message or the
                // generic fallback.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true, dynamicsLoading = false) }
                } else {
                    _ui.update {
                        it.copy(loading = false, error = err?.message ?: "加载失败，请重试", dynamicsLoading = false)
                    }
                }
            }
        } else {
            // 游客：通过 guestRemote 加载
            val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
            // guestLoad wraps the remote call and yields one of the outcomes handled below; a
            // guest without an injected guestRemote makes requireNotNull above throw.
            when (val outcome = guestLoad { remote.venueDetail(id) }) {
                is GuestLoadOutcome.Success -> {
                    _ui.update { it.copy(loading = false, venue = outcome.data, featureOff = false) }
                    afterVenueLoaded(id, outcome.data)
                }
                GuestLoadOutcome.FeatureOff -> {
                    _ui.update { it.copy(loading = false, featureOff = true, dynamicsLoading = false) }
                }
                // No error is set here; the gate is notified instead. featureOff keeps
                // its previous value.
                GuestLoadOutcome.GuestDisabled -> {
                    _ui.update { it.copy(loading = false, dynamicsLoading = false) }
                    guestFeatureGate?.reportDisabled()
                }
                is GuestLoadOutcome.RateLimited -> {
                    // The error text is built by guestRateLimitedMessage from the outcome's
                    // retryAfterSeconds.
                    _ui.update {
                        it.copy(
                            loading = false,
                            error = guestRateLimitedMessage(outcome.retryAfterSeconds),
                            dynamicsLoading = false,
                        )
                    }
                }
                is GuestLoadOutcome.Failure -> {
                    _ui.update {
                        it.copy(loading = false, error = outcome.message ?: "加载失败，请重试", dynamicsLoading = false)
                    }
                }
            }
        }
    }

    private suspend fun afterVenueLoaded(id: String, dto: VenueDto) {
        // Public free venues get an empty dynamics list and no dynamics request.
        if (dto.isPublicFree()) {
            _ui.update { it.copy(dynamics = emptyList(), dynamicsLoading = false) }
            return
        }
        loadDynamics(id)
    }

    private suspend fun loadDynamics(venueId: String) {
        // On failure only dynamicsLoading is cleared, so any dynamics list already in the state
        // stays as it was.
        dynamicRepo.listByVenue(venueId)
            .onSuccess { list -> _ui.update { it.copy(dynamics = list, dynamicsLoading = false) } }
            .onFailure { _ui.update { it.copy(dynamicsLoading = false) } }
    }
}

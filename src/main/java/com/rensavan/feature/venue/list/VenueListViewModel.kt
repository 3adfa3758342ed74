/*
 * Loads nearby venues into one UI state flow. It picks between the signed-in repository and the
 * anonymous guest endpoint from the current auth state. Each load marks the state loading and
 * resolves a location, falling back to fixed coordinates. It then reads the filters from the state
 * and writes back venues, a feature-off flag or an error message. The filter setters update the
 * state before calling load, so each query sees the new filters, while applyInitialSport only sets
 * the sport and starts no load.
 */
package com.rensavan.feature.venue.list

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
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VenueListViewModel(
    private val repo: VenueRepository,
    private val locationProvider: LocationProvider,
    /** 游客态使用：注入后 Guest 走匿名端点 + guestLoad 映射。 */
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    /** 游客 DISABLED 时上报到这里。 */
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {

    private val _ui = MutableStateFlow(VenueListUiState())
    val ui: StateFlow<VenueListUiState> = _ui.asStateFlow()

    /**
     * This is false when no holder is injected, so the repository path is used.
     */
    private val isGuest: Boolean get() = authStateHolder?.state?.value is AuthState.Guest

    /**
     * Each call launches a new coroutine and none cancels an earlier one, so overlapping loads can
     * overwrite each other's results.
     */
    fun load(): Job = viewModelScope.launch {
        // Venues from the previous load are kept, so the old list stays until a result replaces
        // it.
        _ui.update { it.copy(loading = true, error = null) }
        // A failed location lookup does not fail the load; the query uses the default coordinates
        // instead.
        val loc = locationProvider.getCurrentLatLng().map { it.lat to it.lng }.getOrElse {
            DEFAULT_LAT to DEFAULT_LNG
        }
        // The filters are read after the location await, so filter changes made during that wait
        // are included.
        val state = _ui.value
        if (!isGuest) {
            repo.listNearby(
                lat = loc.first,
                lng = loc.second,
                radius = LIST_RADIUS,
                sport = state.sport,
                priceMin = state.priceMin,
                priceMax = state.priceMax,
                kind = state.kind,
            ).onSuccess {
                _ui.update { s -> s.copy(loading = false, venues = it, featureOff = false) }
            }.onFailure { t ->
                val err = (t as? SbErrorException)?.error
                // This error code sets featureOff instead of an error message; error stays null
                // from the reset at the start.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    // A failure that isn't an SbErrorException, or has no message, shows the
                    // generic retry text.
                    _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                }
            }
        } else {
            // A guest state without an injected guestRemote throws here, inside the launched
            // coroutine.
            val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
            val outcome = guestLoad {
                remote.venues(
                    loc.first, loc.second, LIST_RADIUS,
                    state.sport, state.priceMin, state.priceMax, state.kind,
                )
            }
            when (outcome) {
                is GuestLoadOutcome.Success ->
                    _ui.update { s -> s.copy(loading = false, venues = outcome.data, featureOff = false) }
                GuestLoadOutcome.FeatureOff ->
                    _ui.update { it.copy(loading = false, featureOff = true) }
                is GuestLoadOutcome.Failure ->
                    _ui.update { it.copy(loading = false, error = outcome.message ?: "加载失败，请重试") }
                is GuestLoadOutcome.RateLimited ->
                    _ui.update { it.copy(loading = false, error = guestRateLimitedMessage(outcome.retryAfterSeconds)) }
                // No error or featureOff is set here; loading just stops and the gate, if
                // injected, is told.
                GuestLoadOutcome.GuestDisabled -> {
                    // 上报 gate 刷新游客功能状态
                    _ui.update { it.copy(loading = false) }
                    guestFeatureGate?.reportDisabled()
                }
            }
        }
    }

    fun setSport(sport: String?) {
        _ui.update { it.copy(sport = sport) }
        load()
    }

    /** 预设初始运动筛选，仅首次调用生效。 */
    private var initialSportApplied = false

    /**
     * The first call sets the flag even when sport is null, so later calls are ignored either way.
     */
    fun applyInitialSport(sport: String?) {
        if (initialSportApplied) return
        initialSportApplied = true
        if (sport != null) _ui.update { it.copy(sport = sport) }
    }

    fun setBudget(kind: String?, min: Int?, max: Int?) {
        _ui.update { it.copy(kind = kind, priceMin = min, priceMax = max) }
        load()
    }
}

// 默认坐标（定位失败时兜底）
private const val DEFAULT_LAT = 32.06
private const val DEFAULT_LNG = 118.78
/**
 * The same radius is passed to both the repository and guest queries.
 */
private const val LIST_RADIUS = 30000

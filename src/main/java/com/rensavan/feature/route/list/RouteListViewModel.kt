/*
 * Loads nearby route summaries into an observable state and reloads whenever a filter changes.
 * load() gets a position, or fixed coordinates if that fails, then reads the current filters from
 * the state and queries the repository. It turns the result into items, a feature-off flag or an
 * error message. The filter setters write the state before calling load(), so the new request uses
 * the new values.
 */
package com.rensavan.feature.route.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.safety.location.LocationProvider

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Fallback coordinates, used only when the location provider returns a failure.
 */
private const val DEFAULT_LAT = 32.06

private const val DEFAULT_LNG = 118.78

private const val LIST_RADIUS = 10_000

class RouteListViewModel(
    private val repo: RouteRepository,
    private val locationProvider: LocationProvider,
) : ViewModel() {

    private val _ui = MutableStateFlow(RouteListUiState())
    val ui: StateFlow<RouteListUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        // Clears any earlier error before the retry; items from the previous load remain until a
        // success replaces them.
        _ui.update { it.copy(loading = true, error = null) }
        // Fall back to a fixed position when the current location is unavailable
        val (lat, lng) = locationProvider.getCurrentLatLng()
            .fold(onSuccess = { it.lat to it.lng }, onFailure = { DEFAULT_LAT to DEFAULT_LNG })
        // Filters are read after the location lookup, so any setter call made before this point
        // affects this request.
        val s = _ui.value
        repo.list(lat, lng, LIST_RADIUS, s.sport, s.distMin, s.distMax)
            .onSuccess { list -> _ui.update { it.copy(loading = false, items = list, featureOff = false) } }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // A FEATURE_DISABLED code sets featureOff instead of an error message; the earlier
                // items are kept.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    // Failures that are not SbErrorException, or that carry no message, get the
                    // fixed retry text.
                    _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                }
            }
    }

    /**
     * Null clears the sport filter; the state must change first because load() reads it from the
     * state.
     */
    fun setSportFilter(sport: String?) {
        _ui.update { it.copy(sport = sport) }
        load()
    }

    /**
     * Both bounds are replaced together, and null leaves that side unset.
     */
    fun setDistanceBand(distMin: Int?, distMax: Int?) {
        _ui.update { it.copy(distMin = distMin, distMax = distMax) }
        load()
    }
}

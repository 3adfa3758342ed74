/*
 * Loads coaches near the current position through the repository, using filters kept in a single
 * state flow. Filter setters write the new value first and then call load, which reads it back, so
 * each change triggers a fresh query.
 */
package com.rensavan.feature.coach.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.safety.location.LocationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val LIST_RADIUS = 10000

// Fallback location when the current position is unavailable
private const val DEFAULT_LAT = 32.06

private const val DEFAULT_LNG = 118.78

class CoachListViewModel(
    private val repo: CoachRepository,
    private val locationProvider: LocationProvider,
) : ViewModel() {
    private val _ui = MutableStateFlow(CoachListUiState())
    val ui: StateFlow<CoachListUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        // Clears the previous error so a failure from an earlier load is not shown while the new
        // one runs.
        _ui.update { it.copy(loading = true, error = null) }
        val loc = locationProvider.getCurrentLatLng()
        val lat = loc.getOrNull()?.lat ?: DEFAULT_LAT
        val lng = loc.getOrNull()?.lng ?: DEFAULT_LNG
        // The state is read after the location lookup, so filters written before this point are
        // used.
        val state = _ui.value
        val result = repo.list(
            lat = lat,
            lng = lng,
            radius = LIST_RADIUS,
            sport = state.sport,
            priceMin = state.priceMin,
            priceMax = state.priceMax,
        )
        result.onSuccess { items ->
            _ui.update { it.copy(loading = false, items = items, featureOff = false) }
        }
        result.onFailure { e ->
            val err = (e as? SbErrorException)?.error
            // Only FEATURE_DISABLED sets featureOff and keeps the earlier items. Any other
            // failure, including one that is not an SbErrorException, shows the server message or
            // the fixed fallback text.
            when (err?.code) {
                "FEATURE_DISABLED" -> _ui.update { it.copy(loading = false, featureOff = true) }
                else -> _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
            }
        }
    }

    fun setSportFilter(sport: String?) {
        _ui.update { it.copy(sport = sport) }
        load()
    }

    fun setBudget(min: Int?, max: Int?) {
        _ui.update { it.copy(priceMin = min, priceMax = max) }
        load()
    }
}

/*
 * Loads the user's own routes and then their favourites from the repository and publishes the
 * outcome through a single UI state flow. Each load call marks the state as loading and fetches
 * the two lists one after the other, stopping at the first failure. A FEATURE_DISABLED error code
 * turns on featureOff, and any other failure stores a message.
 */
package com.rensavan.feature.route.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.route.data.RouteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ==========================================================================
// ViewModel
// ==========================================================================

class MyRoutesViewModel(private val repo: RouteRepository) : ViewModel() {
    private val _ui = MutableStateFlow(MyRoutesUiState())
    val ui: StateFlow<MyRoutesUiState> = _ui.asStateFlow()

    /**
     * Returns the launched Job so callers can wait for or cancel it; until a load succeeds,
     * earlier mine and favorites lists stay in the state.
     */
    fun load(): Job =
        viewModelScope.launch {
            _ui.update { it.copy(loading = true, error = null) }
            val mine = repo.listMine()
            if (mine.isFailure) {
                // Failures that are not SbErrorException give a null err, so they take the
                // fallback message below.
                val err = (mine.exceptionOrNull() as? SbErrorException)?.error
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                    return@launch
                }
                _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                return@launch
            }
            // Runs only after listMine succeeded, so a failure in mine never triggers this call.
            val fav = repo.listFavorites()
            if (fav.isFailure) {
                val err = (fav.exceptionOrNull() as? SbErrorException)?.error
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                    return@launch
                }
                _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
                return@launch
            }
            // Both lists are written in one update, so observers never see this load's mine list
            // without its favorites.
            _ui.update {
                it.copy(
                    loading = false,
                    mine = mine.getOrThrow(),
                    favorites = fav.getOrThrow(),
                )
            }
        }
}

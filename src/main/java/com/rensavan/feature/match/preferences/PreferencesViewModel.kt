/*
 * Keeps the user's sport-to-skill-level choices for a preferences screen. It loads them from the
 * repository when created and writes them back on save. A sport can be added in two steps:
 * beginAdd stages it in pendingAdd, then confirmAdd commits it with a level or cancelAdd drops it.
 * toggleSport adds a sport at once with an intermediate level. Both add paths stop at five sports
 * and say so in a toast. ui shows Loading while a load or save runs and goes back to Idle either
 * way, and saved fires only after a successful save.
 */
package com.rensavan.feature.match.preferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportPreference
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.ui.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PreferencesViewModel(private val repo: MatchRepository) : ViewModel() {
    /**
     * Keyed by sport, so each sport appears at most once, and adding it again replaces its level.
     */
    private val _selected = MutableStateFlow<Map<SportType, SkillLevel>>(emptyMap())
    val selected = _selected.asStateFlow()
    private val _pendingAdd = MutableStateFlow<SportType?>(null)
    val pendingAdd = _pendingAdd.asStateFlow()

    private val _ui = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val ui = _ui.asStateFlow()
    /**
     * The buffer lets tryEmit work from non-suspending code while collectors lag behind. There is
     * no replay, so a toast emitted while nothing collects is lost.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast = _toast.asSharedFlow()
    private val _saved = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val saved = _saved.asSharedFlow()

    init {
        load()
    }

    fun load() = viewModelScope.launch {
        _ui.value = UiState.Loading
        // On failure the current selection stays as it was and no toast is shown.
        repo.getPreferences().onSuccess { prefs ->
            _selected.value = prefs.associate { it.sportType to it.skillLevel }
            _ui.value = UiState.Idle
        }.onFailure { _ui.value = UiState.Idle }
    }

    fun beginAdd(sport: SportType) {
        val current = _selected.value
        if (sport in current) return
        // With five sports already chosen, a sixth is refused before it is staged.
        if (current.size >= 5) {
            _toast.tryEmit("最多选 5 项运动")
            return
        }
        _pendingAdd.value = sport
    }

    fun confirmAdd(level: SkillLevel) {
        // If nothing is staged, the call does nothing.
        val sport = _pendingAdd.value ?: return
        _selected.update { it + (sport to level) }
        _pendingAdd.value = null
    }

    fun cancelAdd() {
        _pendingAdd.value = null
    }

    fun toggleSport(sport: SportType) {
        _selected.update { map ->
            when {
                sport in map -> map - sport
                map.size >= 5 -> { _toast.tryEmit("最多选 5 项运动"); map }
                else -> map + (sport to SkillLevel.INTERMEDIATE)
            }
        }
    }

    fun setLevel(sport: SportType, level: SkillLevel) {
        // Only changes the level of a sport that is already selected, so this path cannot get past
        // the five-sport limit.
        _selected.update { map -> if (sport in map) map + (sport to level) else map }
    }

    fun save() {
        val prefs = _selected.value.map { (sport, level) -> SportPreference(sport, level) }
        // Checked before launching, so an empty list never reaches the repository.
        if (prefs.isEmpty()) { _toast.tryEmit("至少选择 1 项运动偏好"); return }
        viewModelScope.launch {
            _ui.value = UiState.Loading
            repo.savePreferences(prefs).onSuccess {
                _ui.value = UiState.Idle
                _toast.tryEmit("已保存")
                _saved.tryEmit(Unit)
            }.onFailure { e ->
                _ui.value = UiState.Idle
                // Shows the server's message when the failure is an SbErrorException that carries
                // one, and the fallback text otherwise.
                _toast.tryEmit((e as? SbErrorException)?.error?.message ?: "保存失败")
            }
        }
    }
}

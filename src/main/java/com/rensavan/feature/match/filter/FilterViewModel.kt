/*
 * Keeps the filter selection in a StateFlow, which each select method replaces with a copy. A
 * separate check signals the screen once when the repository's preferences are empty. Private
 * flags limit that prompt and the initial sport preselection to one time per instance.
 */
package com.rensavan.feature.match.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FilterViewModel(private val repo: MatchRepository) : ViewModel() {

    private val _state = MutableStateFlow(FilterState())
    val state: StateFlow<FilterState> = _state.asStateFlow()

    /** 检查偏好：为空时通知页面提示（只通知一次）。 */
    private val _needPreferences = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val needPreferences: SharedFlow<Unit> = _needPreferences.asSharedFlow()
    private var preferencesPrompted = false

    fun checkPreferences() = viewModelScope.launch {
        val res = repo.getPreferences()
        // A failed call or a non-empty result emits nothing and leaves the flag unset, so a later
        // call can still prompt.
        if (res.isSuccess && res.getOrThrow().isEmpty() && !preferencesPrompted) {
            preferencesPrompted = true
            // With no replay, an emission made while nothing collects is lost although the flag is
            // already set, so the screen should collect first.
            _needPreferences.tryEmit(Unit)
        }
    }

    private var initialSportApplied = false

    fun selectSport(s: SportType) = _state.update { it.copy(sportType = s) }
    fun selectLevel(l: SkillLevel) = _state.update { it.copy(skillLevel = l) }
    fun selectTarget(t: TargetGender) = _state.update { it.copy(targetGender = t) }

    /** 入口带运动进入时预选一次（只生效第一次，之后完全由用户掌控；别传 null 来重置）。 */
    fun applyInitialSport(sport: SportType?) {
        if (initialSportApplied) return
        // A first call with null still sets the flag and uses up the one preselection.
        initialSportApplied = true
        if (sport != null) selectSport(sport)
    }

    /** 两项必选：运动 + 水平。目标性别默认“只同性”。 */
    fun canMatch(): Boolean = _state.value.sportType != null && _state.value.skillLevel != null
}

/*
 * Holds an editable copy of one route in a single state flow, filled by load from the repository's
 * detail result and changed by the setter methods. save checks the current state and builds an
 * update request: path, city and description come from the loaded route, and the other fields come
 * from the edits. It then sends the request and sets done on success. load and save both report
 * failures through the same error field, using the server error's message when there is one. save
 * needs the loaded route, so it does nothing until load has succeeded.
 */
package com.rensavan.feature.route.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.route.api.dto.CreateRouteRequest
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.data.model.RouteSportType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RouteEditViewModel(
    private val repo: RouteRepository,
    private val routeId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(RouteEditUiState())
    val ui: StateFlow<RouteEditUiState> = _ui.asStateFlow()

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        // An unknown sportType becomes a null sport, which save then rejects by asking the user to
        // choose a sport.
        repo.detail(routeId)
            .onSuccess { dto ->
                _ui.update { s ->
                    s.copy(
                        loading = false,
                        route = dto,
                        name = dto.name,
                        sport = runCatching { RouteSportType.valueOf(dto.sportType) }.getOrNull(),
                        difficultyIndex = difficultyIndexOf(dto.difficulty),
                        coverUrl = dto.coverUrl,
                        visibilityPublic = dto.visibility != "PRIVATE",
                    )
                }
            }
            .onFailure { e ->
                _ui.update { it.copy(loading = false, error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试") }
            }
    }

    fun setName(name: String) = _ui.update { it.copy(name = name) }
    fun setSport(sport: RouteSportType) = _ui.update { it.copy(sport = sport) }
    fun setDifficulty(index: Int) {
        // Indices outside 0..2 are ignored, so setDifficulty(3) keeps the previous index and the
        // state only holds values that difficultyName maps.
        if (index in 0..2) _ui.update { it.copy(difficultyIndex = index) }
    }
    fun setCover(url: String) = _ui.update { it.copy(coverUrl = url) }
    fun setVisibility(public: Boolean) = _ui.update { it.copy(visibilityPublic = public) }

    fun save() {
        val s = _ui.value
        // Before a successful load, route is null, so save returns with no error message.
        val orig = s.route ?: return
        if (s.name.isBlank()) { _ui.update { it.copy(error = "请输入路线名称") }; return }
        val sport = s.sport ?: run { _ui.update { it.copy(error = "请选择运动类型") }; return }
        val req = CreateRouteRequest(
            name = s.name.trim(),
            sportType = sport.name,
            difficulty = difficultyName(s.difficultyIndex),
            path = orig.path,
            city = orig.city,
            coverUrl = s.coverUrl,
            description = orig.description,
            visibility = if (s.visibilityPublic) "PUBLIC" else "PRIVATE",
        )
        _ui.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            repo.update(routeId, req)
                .onSuccess { _ui.update { it.copy(saving = false, done = true) } }
                .onFailure { e -> _ui.update { it.copy(saving = false, error = (e as? SbErrorException)?.error?.message ?: "保存失败") } }
        }
    }

    /**
     * Any other value, including null, maps to 0, which difficultyName turns back into EASY.
     */
    private fun difficultyIndexOf(name: String?): Int = when (name) {
        "MEDIUM" -> 1; "HARD" -> 2; else -> 0
    }

    private fun difficultyName(i: Int): String = when (i) {
        1 -> "MEDIUM"; 2 -> "HARD"; else -> "EASY"
    }
}

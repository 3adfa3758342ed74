/*
 * Holds the route detail screen's state in one StateFlow and changes it through three actions:
 * loading, deleting and toggling the favorite. Loading chooses its source from the current auth
 * state. Guest sessions go through GuestRemote and the guest outcome types, and everyone else goes
 * through RouteRepository. Deleting and favoriting always use the repository, and favoriting flips
 * the flag before its request finishes.
 */
package com.rensavan.feature.route.detail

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
import com.rensavan.feature.route.data.RouteRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 路线详情页 ViewModel。
 * - 已注册用户：通过 RouteRepository 加载详情
 * - 游客：通过 GuestRemote 加载详情
 */
class RouteDetailViewModel(
    private val repo: RouteRepository,
    private val routeId: String,
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {
    private val _ui = MutableStateFlow(RouteDetailUiState())
    val ui: StateFlow<RouteDetailUiState> = _ui.asStateFlow()

    /**
     * Read again on every access, so a change in auth state between calls changes which source the
     * next load uses. With no holder injected this is false, and the repository path runs.
     */
    private val isGuest: Boolean
        get() = authStateHolder?.state?.value is AuthState.Guest

    /**
     * Each call launches a new coroutine in viewModelScope and returns its Job. Earlier loads are
     * not cancelled.
     */
    fun load(): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        if (isGuest) {
            val gr = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
            when (val outcome = guestLoad { gr.routeDetail(routeId) }) {
                is GuestLoadOutcome.Success -> _ui.update {
                    it.copy(loading = false, route = outcome.data, isFavorited = outcome.data.isFavorited)
                }
                // Only clears loading and leaves error null, so no message is shown. The gate, if
                // one is injected, is told instead.
                GuestLoadOutcome.GuestDisabled -> {
                    _ui.update { it.copy(loading = false) }
                    guestFeatureGate?.reportDisabled()
                }
                GuestLoadOutcome.FeatureOff -> _ui.update { s -> s.copy(loading = false, error = "该功能暂未开放，请稍后再试") }
                is GuestLoadOutcome.RateLimited -> _ui.update {
                    it.copy(loading = false, error = guestRateLimitedMessage(outcome.retryAfterSeconds))
                }
                is GuestLoadOutcome.Failure -> _ui.update { it.copy(loading = false, error = outcome.message ?: "加载失败，请重试") }
            }
            // Ends the guest path, so guests never reach the repository load below.
            return@launch
        }
        // On failure, only an SbErrorException's error message reaches the user. Any other
        // exception, or one without a message, gets the generic text.
        repo.detail(routeId).fold(
            onSuccess = { d -> _ui.update { it.copy(loading = false, route = d, isFavorited = d.isFavorited) } },
            onFailure = { e -> _ui.update { it.copy(loading = false, error = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试") } },
        )
    }

    fun delete(): Job = viewModelScope.launch {
        _ui.update { it.copy(deleting = true) }
        // On success, deleted is set. On failure, deleting is reset but no error is recorded, so
        // the screen stays as it was.
        repo.delete(routeId).fold(
            onSuccess = { _ui.update { it.copy(deleting = false, deleted = true) } },
            onFailure = { _ui.update { it.copy(deleting = false) } },
        )
    }

    fun toggleFavorite(): Job = viewModelScope.launch {
        val wasFav = _ui.value.isFavorited
        // For example, if wasFav is false, the UI shows true at once and favorite is sent. If that
        // request fails, the rollback below restores false.
        _ui.update { it.copy(isFavorited = !wasFav) }
        val result = if (wasFav) repo.unfavorite(routeId) else repo.favorite(routeId)
        // 请求失败时回滚乐观更新
        result.onFailure { _ui.update { it.copy(isFavorited = wasFav) } }
    }
}

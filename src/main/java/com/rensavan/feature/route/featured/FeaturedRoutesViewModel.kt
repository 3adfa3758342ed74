/*
 * Loads featured routes into one observable state and picks the source from the auth state.
 * Non-guest sessions read from the route repository, where a FEATURE_DISABLED error code sets
 * featureOff. Guest sessions go through the guest API, whose outcomes map to routes, featureOff,
 * an error message, or a report to the guest feature gate. Each load call launches its own
 * coroutine in viewModelScope.
 */
package com.rensavan.feature.route.featured

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.guest.data.guestRateLimitedMessage
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.route.data.RouteRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class FeaturedRoutesViewModel(
  private val repo: RouteRepository,
  private val guestRemote: GuestRemote? = null,
  private val authStateHolder: AuthStateHolder? = null,
  private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {
  /**
   * Every change goes through update, so each copy builds on the latest state.
   */
  private val _ui = MutableStateFlow(FeaturedRoutesUiState())
  public val ui: StateFlow<FeaturedRoutesUiState> = _ui.asStateFlow()

  /**
   * False when no auth holder was injected, so such instances always take the repository path.
   */
  private val isGuest: Boolean
    get() = authStateHolder?.state?.value is AuthState.Guest

  /**
   * Calls are neither cancelled nor merged, so overlapping loads all write to the same state.
   */
  public fun load(): Job = viewModelScope.launch {
    // Routes and featureOff are kept here, so earlier routes stay in the state during a reload.
    _ui.update { it.copy(loading = true, error = null) }

    if (!isGuest) {
      repo.featured()
        .onSuccess { r -> _ui.update { it.copy(loading = false, routes = r, featureOff = false) } }
        .onFailure { e ->
          val err = (e as? SbErrorException)?.error
          // Any other failure, including exceptions that are not SbErrorException, shows the error
          // message or a fixed fallback text.
          if (err?.code == "FEATURE_DISABLED") _ui.update { it.copy(loading = false, featureOff = true) }
          else _ui.update { it.copy(loading = false, error = err?.message ?: "加载失败，请重试") }
        }
      // Returns early so that a non-guest session never reaches the guest path.
      return@launch
    }

    // Guests load through the guest API, which reports its own outcomes
    val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
    val outcome = guestLoad { remote.featuredRoutes() }
    when (outcome) {
      is GuestLoadOutcome.Success ->
        _ui.update { it.copy(loading = false, routes = outcome.data, featureOff = false) }
      // Only clears loading, leaving routes, error and featureOff as they were, then tells the
      // gate that guest access is disabled.
      GuestLoadOutcome.GuestDisabled -> {
        _ui.update { it.copy(loading = false) }
        guestFeatureGate?.reportDisabled()
      }
      // Error stays null from the reset at the start of load.
      GuestLoadOutcome.FeatureOff ->
        _ui.update { it.copy(loading = false, featureOff = true) }
      is GuestLoadOutcome.RateLimited ->
        _ui.update { it.copy(loading = false, error = guestRateLimitedMessage(outcome.retryAfterSeconds)) }
      is GuestLoadOutcome.Failure ->
        _ui.update { it.copy(loading = false, error = outcome.message ?: "加载失败，请重试") }
    }
  }
}

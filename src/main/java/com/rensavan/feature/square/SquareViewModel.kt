/*
 * Holds the state of a paged, filterable list of nearby users and fills it from one of two
 * sources. `load` tries to get the device location once and then fetches page 1. `nextBatch` and
 * `applyFilters` fetch more pages or restart from page 1. `fetch` sends signed-in users to the
 * repository and guests to the guest remote. Every outcome is written by copying the single
 * `SquareUiState` held in `_ui`, so fields the current outcome doesn't touch keep their earlier
 * values.
 */
package com.rensavan.feature.square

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
import com.rensavan.feature.square.data.SquareRepository
import com.rensavan.feature.square.data.model.SquareFilters
import com.rensavan.feature.square.data.model.SquareUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * When `authStateHolder` is null, `isGuest` returns false, so every fetch goes through `repo`.
 */
class SquareViewModel(private val repo: SquareRepository, private val location: LocationProvider, private val guestRemote: GuestRemote? = null, private val authStateHolder: AuthStateHolder? = null, private val guestFeatureGate: GuestFeatureGate? = null) : ViewModel() {
    private val _ui = MutableStateFlow(SquareUiState())
    val ui: StateFlow<SquareUiState> = _ui.asStateFlow()
    /**
     * The location is requested only once per ViewModel, even if that request fails. After a
     * failure, `lat` and `lng` stay null for every later fetch.
     */
    private var locationTried = false
    private var lat: Double? = null; private var lng: Double? = null

    // load() 重入守卫：防止并发重复加载。
    private var inFlight = false

    private fun isGuest(): Boolean = authStateHolder?.state?.value is AuthState.Guest

    fun load() {
        // The guard covers only `load`. `nextBatch` and `applyFilters` start their fetches without
        // checking it.
        if (inFlight) return
        inFlight = true
        viewModelScope.launch {
            try {
                if (!locationTried) {
                    locationTried = true
                    location.getCurrentLatLng().onSuccess { lat = it.lat; lng = it.lng }
                    // `hasLocation` is set only on the first attempt and depends on `lat` alone.
                    _ui.value = _ui.value.copy(hasLocation = lat != null)
                }
                fetch(page = 1)
            } finally {
                inFlight = false
            }
        }
    }

    /**
     * The next page comes from the current state. For example, if the state is on page 3, this
     * requests page 4. If page 4 is empty, it falls back to page 1, so the list wraps around.
     */
    fun nextBatch() { viewModelScope.launch { fetch(page = _ui.value.page + 1, rewindOnEmpty = true) } }

    fun applyFilters(filters: SquareFilters) {
        // The filters are stored first because `fetch` reads them from `_ui.value`.
        _ui.value = _ui.value.copy(filters = filters)
        viewModelScope.launch { fetch(page = 1) }
    }

    private suspend fun fetch(page: Int, rewindOnEmpty: Boolean = false) {
        // The old error is cleared here, but the items stay until a successful result replaces
        // them.
        _ui.value = _ui.value.copy(loading = true, error = null)
        if (isGuest()) {
            fetchGuest(page, rewindOnEmpty)
            return
        }
        // `lat` and `lng` may be null, either when the location lookup failed or when `load` has
        // not run yet.
        val r = repo.listUsers(lat, lng, _ui.value.filters, page)
        // An empty page above 1 calls `fetch` again with `rewindOnEmpty` false, so there is at
        // most one extra call. Results replace `items` instead of being appended.
        r.onSuccess { p ->
            if (p.items.isEmpty() && rewindOnEmpty && page > 1) fetch(page = 1)
            else _ui.value = _ui.value.copy(loading = false, featureOff = false, items = p.items, hasMore = p.hasMore, page = page, me = p.me)
        }
        // Only the `FEATURE_DISABLED` code sets `featureOff`. Every other failure clears it and
        // leaves `items` and `error` unchanged.
        r.onFailure { e ->
            val code = (e as? SbErrorException)?.error?.code
            // FEATURE_DISABLED ⇒ 标记 featureOff
            val off = code == "FEATURE_DISABLED"
            _ui.value = _ui.value.copy(loading = false, featureOff = off)
        }
    }

    /**
     * 游客分支：通过 guestLoad 调用 GuestRemote.squareUsers，按 outcome 分流。
     * isGuest=true 但 guestRemote 未注入时抛出异常。
     *
     * - Success     -> items/hasMore
     * - GuestDisabled -> 清 loading 并上报 guestFeatureGate
     * - FeatureOff  -> featureOff 灰态
     * - RateLimited -> 保留已加载的 items，仅清 loading + 给出限频提示
     * - Failure     -> 保留 items、仅清 loading + 显示 message
     */
    private suspend fun fetchGuest(page: Int, rewindOnEmpty: Boolean = false) {
        // If `guestRemote` is null, `requireNotNull` throws an `IllegalArgumentException` with
        // this message.
        val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入（Koin 装配缺失或测试未配置游客分支）" }
        val f = _ui.value.filters
        when (val outcome = guestLoad {
            remote.squareUsers(
                lat = lat, lng = lng,
                gender = f.gender, sport = f.sport, level = f.level,
                radiusKm = f.radiusKm, page = page
            )
        }) {
            is GuestLoadOutcome.Success -> {
                // The guest payload has no distance in metres, only a distance bucket.
                val items = outcome.data.items.map { dto ->
                    SquareUser(
                        userId = dto.userId, nickname = dto.nickname, avatarUrl = dto.avatarUrl,
                        gender = dto.gender, distanceM = null, distanceBucket = dto.distanceBucket
                    )
                }
                // This uses the same wrap-to-page-1 rule as the signed-in path.
                if (items.isEmpty() && rewindOnEmpty && page > 1) fetch(page = 1)
                else _ui.value = _ui.value.copy(loading = false, featureOff = false, items = items, hasMore = outcome.data.hasMore, page = page, me = null, error = null)
            }
            // `featureOff` and `items` keep their previous values. When no gate is injected,
            // nothing is reported.
            GuestLoadOutcome.GuestDisabled -> {
                _ui.value = _ui.value.copy(loading = false)
                guestFeatureGate?.reportDisabled()
            }
            GuestLoadOutcome.FeatureOff ->
                _ui.value = _ui.value.copy(loading = false, featureOff = true)
            // RateLimited：保留已加载 items
            is GuestLoadOutcome.RateLimited ->
                _ui.value = _ui.value.copy(
                    loading = false,
                    error = guestRateLimitedMessage(outcome.retryAfterSeconds)
                )
            is GuestLoadOutcome.Failure ->
                _ui.value = _ui.value.copy(loading = false, error = outcome.message ?: "加载失败，请重试")
        }
    }
}

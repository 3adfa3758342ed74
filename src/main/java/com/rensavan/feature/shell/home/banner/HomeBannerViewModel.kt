/*
 * Holds the home banner state: init publishes the repository's cached list as Initial, then onCity
 * or refreshIfStale start load, which fetches for the remembered city and publishes Loaded, or
 * Failed with the last good list. Job cancellation and a generation counter let only the newest
 * load write state. Both entry points also re-read the uid from the token store, and events go to
 * the reporter, flushed when the ViewModel is cleared.
 */
package com.rensavan.feature.shell.home.banner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 首页 Banner 状态管理器：缓存优先 + 城市切换回调式 refresh。
 *
 * - 进入首页时先试 cached list 立即渲染（无缝加载）
 * - 后台静默 refresh：失败保留旧列表
 * - onCity(city) 收到城市时调用 refresh（城市不变跳过）
 * - 曝光 / 点击事件交给 BannerEventReporter 上报，退出前 flush()
 */
class HomeBannerViewModel(
    private val repo: HomeBannerRepository,
    private val reporter: BannerEventReporter,
    private val platform: String,
    private val tokenStore: TokenStore,
    private val now: () -> Long = { epochMillis() },
) : ViewModel() {
    private val _state = MutableStateFlow<BannerLoadState>(BannerLoadState.Initial(null))
    val state: StateFlow<BannerLoadState> = _state.asStateFlow()

    // 当前登录用户 uid（解 access token JWT sub）。null=未登录/解析失败。
    private val _myUid = MutableStateFlow<String?>(null)
    val myUid: StateFlow<String?> = _myUid.asStateFlow()
    private fun refreshMyUid() {
        viewModelScope.launch {
            // An exception from the token store becomes a null token instead of failing the
            // coroutine.
            val token = runCatching { tokenStore.accessToken() }.getOrNull()
            _myUid.value = jwtSubjectOrNull(token)
        }
    }

    private var cached: HomeBannerListDto? = null
    private var lastLoadAt: Long = 0L
    private var city: String? = null
    private var cityKnown: Boolean = false
    private var loadJob: Job? = null
    private var gen: Int = 0

    init {
        // 启动即取 cached（若有）立即渲染，后续 refresh 静默回刷
        viewModelScope.launch {
            cached = repo.cached()
            // A load that finished first has already set Loaded or Failed, so the older cache must
            // not overwrite it.
            if (_state.value is BannerLoadState.Initial) {
                _state.value = BannerLoadState.Initial(cached)
            }
        }
    }

    /** 城市变更时调用。
     *  防抖：city 没变跳过；首次调用走全量加载。 */
    fun onCity(newCity: String?) {
        refreshMyUid()
        // Null is a valid city, so cityKnown is what makes a first onCity(null) still load.
        if (cityKnown && newCity == city) return
        cityKnown = true
        city = newCity
        load()
    }

    /** 沿用最近一次 city 判断缓存新鲜度。
     *  - cityKnown=false → 跳过（等 onCity 拿到 city 再加载）
     *  - lastLoadAt 距今不到 minIntervalMs 也跳过 */
    fun refreshIfStale(minIntervalMs: Long = REFRESH_INTERVAL_MS) {
        if (!cityKnown) return
        refreshMyUid()
        // lastLoadAt only moves on success, so after failures the check keeps passing; e.g. 120000
        // ms since success with the 300000 default skips.
        if (now() - lastLoadAt < minIntervalMs) return
        load()
    }

    /** 上报 banner 曝光事件。 */
    fun onImpression(bannerId: String) = reporter.impression(bannerId)
    /** 上报 banner 点击事件。 */
    fun onClick(bannerId: String) = reporter.click(bannerId)
    /** 刷出待上报的事件。 */
    fun flushEvents() = reporter.flush()

    private fun load() {
        loadJob?.cancel()
        // A job whose refresh returns after a newer load started sees a different gen and drops
        // its result, even if cancel came too late.
        val myGen = ++gen
        // The city is captured now, so a later onCity cannot change this request.
        val city = this.city
        loadJob = viewModelScope.launch {
            val fresh = repo.refresh(platform, city)
            if (myGen != gen) return@launch
            if (fresh != null) {
                cached = fresh
                lastLoadAt = now()
                _state.value = BannerLoadState.Loaded(fresh)
            } else {
                // 刷新失败，保留旧列表
                _state.value = BannerLoadState.Failed(cached)
            }
        }
    }

    override fun onCleared() {
        // 清理前上报剩余事件
        flushEvents()
        super.onCleared()
    }

    companion object {
        /** 默认 5 分钟缓存新鲜度。 */
        const val REFRESH_INTERVAL_MS: Long = 5 * 60 * 1000L
    }
}

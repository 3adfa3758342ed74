/*
 * Loads the user's own, featured and favorite routes in parallel, caches them grouped by source,
 * and publishes a filtered view through a StateFlow of RoutePickerUi. load fills the cache and
 * sets the default source, chips, counts and selection. Each setter for source, chip or query then
 * calls refilter, which rebuilds items only from the cache and the current UI state. A sequence
 * counter lets only the newest load write to the UI, and retry replays the last sport and
 * selection while keeping the current source.
 */
package com.rensavan.feature.activity.compose

import com.rensavan.feature.match.data.model.SportType
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.match.invite.plan.ROUTE_PLAN_SPORTS
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.route.data.RouteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Chip codes listed first, in this order. */
internal val PRIMARY_CHIPS =
    listOf("RUNNING", "CYCLING", "HIKING", "TRAILRUNNING", "MOUNTAINEERING")

/**
 * The five primary codes have fixed labels. Any other code uses its SportType label, and a code
 * that is not a SportType constant makes enumValueOf throw, so the raw code is shown.
 */
internal fun routeChipLabel(code: String): String = when (code) {
    "RUNNING" -> "路跑"
    "CYCLING" -> "骑行"
    "HIKING" -> "徒步"
    "TRAILRUNNING" -> "越野跑"
    "MOUNTAINEERING" -> "登山"
    else -> runCatching { enumValueOf<SportType>(code).label }.getOrDefault(code)
}

class RoutePickerViewModel(private val repo: RouteRepository) : ViewModel() {
    private val _ui = MutableStateFlow(RoutePickerUi())
    val ui: StateFlow<RoutePickerUi> = _ui.asStateFlow()

    /** 按来源分组的全量路线 */
    private var all: Map<RouteSource, List<RouteSummaryDto>> = emptyMap()
    /**
     * Remembered so that retry can reload with the same sport.
     */
    private var lastSport: String? = null

    /** 仅取最新一次 load 的结果应用到 UI，避免快速切运动/重试时旧请求覆盖新数据 */
    private var reqSeq = 0

    /** 支持路线规划的运动编码 */
    private val routeSports = ROUTE_PLAN_SPORTS.map { it.name }.toSet()

    /**
     * 解析初始 chip 并加载数据。
     * @param currentSport 当前比赛运动，用于确定 chip 与默认来源
     * @param selectedId 预选的路线 id
     * @param keepSource 沿用当前来源
     */
    fun load(currentSport: String?, selectedId: String? = null, keepSource: Boolean = false): Job {
        lastSport = currentSport
        // Captured before launching. Example: load A takes 1 and load B takes 2; when A finishes,
        // reqSeq is 2, so A returns without touching _ui or all.
        val seq = ++reqSeq
        return viewModelScope.launch {
            // 尚无数据时才显示整体加载态
            if (all.isEmpty()) _ui.update { it.copy(loading = true, failed = false) }

            // 三路并发：我的 / 官方 / 收藏 —— 各自独立失败（某路失败其余仍展示）
            val mineD = async { repo.listMine() }
            val officialD = async { repo.featured() }
            val favD = async { repo.listFavorites() }

            // Each source is judged separately through its Result below, so one failure only
            // empties that source's list.
            val mineRes = mineD.await()
            val officialRes = officialD.await()
            val favRes = favD.await()

            // 被更新的 load 取代：丢弃本次结果（不写 UI）
            if (seq != reqSeq) return@launch

            // All three lists drop sports that cannot be route-planned; official and favorite
            // routes must also be PUBLIC, while the user's own routes keep any visibility.
            val mine = mineRes.getOrNull().orEmpty().filter { it.sportType in routeSports }
            val official = officialRes.getOrNull().orEmpty()
                .filter { it.sportType in routeSports && it.visibility == "PUBLIC" }
            val fav = favRes.getOrNull().orEmpty()
                .filter { it.sportType in routeSports && it.visibility == "PUBLIC" }

            all = mapOf(
                RouteSource.MINE to mine,
                RouteSource.OFFICIAL to official,
                RouteSource.FAVORITE to fav,
            )

            // 当前比赛运动在「我的」是否有路线 → 决定默认来源
            val sport = currentSport?.takeIf { it in routeSports }
            // An unsupported sport such as a code outside routeSports becomes null, so MINE is
            // chosen whenever the user has any route at all.
            val defaultSource = if (mine.any { sport == null || it.sportType == sport }) {
                RouteSource.MINE
            } else {
                RouteSource.OFFICIAL
            }

            // The order is "全部" with a null code, then the primary codes that are supported in
            // their fixed order, then the remaining supported codes sorted alphabetically.
            val chips = buildList {
                add(null to "全部")
                PRIMARY_CHIPS.filter { it in routeSports }.forEach { add(it to routeChipLabel(it)) }
                routeSports.filter { it !in PRIMARY_CHIPS }.sorted()
                    .forEach { add(it to routeChipLabel(it)) }
            }

            // Every load resets chip to the supported current sport (or null) and overwrites
            // selectedId with the argument, so a null argument clears an earlier selection; query
            // is kept.
            _ui.update {
                it.copy(
                    loading = false,
                    // 三路全败才整体报错；部分失败仍展示已成功来源
                    failed = mineRes.isFailure && officialRes.isFailure && favRes.isFailure,
                    failedSources = buildSet {
                        if (mineRes.isFailure) add(RouteSource.MINE)
                        if (officialRes.isFailure) add(RouteSource.OFFICIAL)
                        if (favRes.isFailure) add(RouteSource.FAVORITE)
                    },
                    source = if (keepSource) it.source else defaultSource,
                    chips = chips,
                    chip = sport,
                    counts = all.mapValues { (_, v) -> v.size },
                    selectedId = selectedId,
                )
            }
            // Runs after the update because it reads the new source and chip from _ui.
            refilter()
        }
    }

    /** 重试：沿用当前来源与比赛运动，重新拉三路数据 */
    fun retry() {
        // Unlike load, this shows the loading state even when cached data exists.
        _ui.update { it.copy(loading = true, failed = false) }
        load(lastSport, _ui.value.selectedId, keepSource = true)
    }

    fun setSource(s: RouteSource) {
        _ui.update { it.copy(source = s) }
        refilter()
    }

    fun setChip(code: String?) {
        _ui.update { it.copy(chip = code) }
        refilter()
    }

    fun setQuery(q: String) {
        _ui.update { it.copy(query = q) }
        refilter()
    }

    fun select(id: String) {
        _ui.update { it.copy(selectedId = id) }
    }

    /** 跨来源查找已选路线（来源切换后仍能拿到） */
    fun selectedRoute(): RouteSummaryDto? {
        val id = _ui.value.selectedId ?: return null
        // Searches every source, so a selection survives tab switches. A route removed by the load
        // filters is not found, and an id present in several sources returns the first match in
        // MINE, OFFICIAL, FAVORITE order.
        return all.values.flatten().firstOrNull { it.id == id }
    }

    private fun refilter() {
        _ui.update { u ->
            val q = u.query.trim()
            // The chip must match sportType exactly. The trimmed query is a case-sensitive
            // substring test on name or city, and a blank query keeps every route.
            val list = (all[u.source] ?: emptyList())
                .filter { u.chip == null || it.sportType == u.chip }
                .filter { r ->
                    q.isEmpty() || r.name.contains(q) || (r.city?.contains(q) == true)
                }
            u.copy(items = list)
        }
    }
}

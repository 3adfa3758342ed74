/*
 * Holds the activity list screen state in one StateFlow and fills it from one of two sources: the
 * signed-in repository, or the anonymous guest endpoint when the auth state is Guest. Choosing a
 * chip clears the list and calls load, which replaces the items. loadMore and autoFill then append
 * further pages, using the last item's startAt as the cursor. Every load and loadMore takes a
 * fresh reqSeq value and drops its result if the counter moved in the meantime, so only the latest
 * request writes. The Weekend chip, and Free/Paid for guests, filter only what is already loaded,
 * which is why autoFill may pull up to three extra pages.
 */
package com.rensavan.feature.activity.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.ActivityListResponse
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.guest.data.guestRateLimitedMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Предел подряд идущих автозагрузок для чипа «Выходные». */
const val WEEKEND_AUTO_PAGES = 3

/** Сколько видимых карточек должен набрать чип «Выходные». */
const val WEEKEND_MIN_VISIBLE = 6

/**
 * True — автозагрузку следующей страницы надо запускать: до хвоста списка осталось не больше
 * трёх карточек, следующая страница есть (`hasMore`), мы не внутри другой загрузки (`loadingMore`)
 * и не в цепочке автонаполнения (`filling`). `failed` — последняя подгрузка вернула ошибку:
 * тихо не ретраим на каждый скролл.
 */
fun shouldLoadMore(
    visibleCount: Int,
    lastVisibleIndex: Int,
    hasMore: Boolean,
    loadingMore: Boolean,
    filling: Boolean,
    failed: Boolean = false,
): Boolean =
    visibleCount > 0 &&
        lastVisibleIndex >= visibleCount - 3 &&
        hasMore && !loadingMore && !filling && !failed

/**
 * 赛事列表 ViewModel。
 *
 * 登录态走 [ActivityRepository]；Guest 态（[authStateHolder] 为 [AuthState.Guest] 时）走 [GuestRemote] 的匿名接口。
 * 两条分支写入同一个 [ActivityListUiState]（items + hasMore + featureOff），游标分页（加载更多）同样适用。
 * 「周末」始终由 [visibleItems] 在已加载集合上本地筛；Guest 下「免费/付费」按 fee_fen 本地筛，
 * 登录态下「免费/付费」以 feeCode 交给服务端筛。
 */
class ActivityListViewModel(
    private val repo: ActivityRepository,
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {

    private val _ui = MutableStateFlow(ActivityListUiState())
    val ui: StateFlow<ActivityListUiState> = _ui.asStateFlow()

    /** 是否已应用过初始运动，避免重复写入。 */
    private var initialSportApplied = false

    /**
     * 请求序号（主线程访问，无需锁）。
     * [load] 与 [loadMore] 每次递增并快照；异步结果回写前比对，不匹配说明该请求已过期，结果丢弃。
     */
    private var reqSeq = 0

    /** 是否 Guest（决定本地筛选口径 + 走匿名分支）。authStateHolder 缺省时按登录处理。 */
    private val isGuest: Boolean get() = authStateHolder?.state?.value is AuthState.Guest

    /**
     * 仅首次调用生效：[sport] 非空时切到对应运动 chip（不触发加载）；之后调用忽略。
     */
    fun applyInitialSport(sport: String?) {
        // The flag is set even when sport is null, so a later call with a non-null sport is still
        // ignored.
        if (initialSportApplied) return
        initialSportApplied = true
        if (sport != null) {
            _ui.update { it.copy(currentSport = sport, chip = ListChip.Sport(sport)) }
        }
    }

    /** 加载列表（按 [sport] 筛选，默认沿用当前运动）。 */
    fun load(sport: String? = _ui.value.currentSport) = viewModelScope.launch {
        // 序号快照：await 期间用户又切 chip → reqSeq 已递增 → 本次回调丢弃，守住时序。
        val requestSeq = ++reqSeq
        // 置 loading，并清除错误、加载更多状态与自动续拉计数。
        _ui.update {
            // autoLoads goes back to 0 here, so each fresh load gets a new auto-fill quota; the
            // old items stay until the response replaces them.
            it.copy(
                loading = true, error = null, currentSport = sport,
                loadingMore = false, autoLoads = 0, loadMoreFailed = false,
            )
        }

        // 登录态走 repo；Guest 态走匿名接口。
        if (isGuest) {
            // Throws if the view model was built without a guest remote while the state is Guest,
            // since that parameter defaults to null.
            val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
            val outcome = guestLoad { remote.activities(sportCategory = sport) }
            // Example: this load took seq 4, then the user picked another chip and seq became 5;
            // the old outcome is dropped without touching state.
            if (requestSeq != reqSeq) return@launch  // 该请求期间用户已切走
            when (outcome) {
                is GuestLoadOutcome.Success -> {
                    val page = outcome.data
                    _ui.update {
                        it.copy(
                            loading = false, items = page.items, featureOff = false,
                            hasMore = page.hasMore,
                        )
                    }
                }
                // Only loading is cleared, with no error and no featureOff; the gate, when
                // present, is told that guest mode is disabled.
                GuestLoadOutcome.GuestDisabled -> {
                    _ui.update { it.copy(loading = false) }
                    guestFeatureGate?.reportDisabled()
                }
                GuestLoadOutcome.FeatureOff ->
                    _ui.update { it.copy(loading = false, featureOff = true) }
                is GuestLoadOutcome.RateLimited ->
                    _ui.update { it.copy(loading = false, error = guestRateLimitedMessage(outcome.retryAfterSeconds)) }
                is GuestLoadOutcome.Failure ->
                    _ui.update { it.copy(loading = false, error = outcome.message ?: "加载失败，请重试") }
            }
            // Returning here keeps the signed-in repository call below from running for guests.
            return@launch
        }

        // feeParam reads the chip that selectChip already stored, so Free sends free and Paid
        // sends paid to the server.
        repo.list(sportCategory = sport, fee = feeParam()).fold(
            onSuccess = { page ->
                if (requestSeq != reqSeq) return@launch  // 该请求期间用户已切走
                _ui.update {
                    it.copy(
                        loading = false,
                        items = page.items,
                        hasMore = page.hasMore,
                        featureOff = false,
                    )
                }
            },
            onFailure = { e ->
                if (requestSeq != reqSeq) return@launch  // 该请求期间用户已切走，丢弃其失败
                val error = (e as? SbErrorException)?.error
                if (error?.code == "FEATURE_DISABLED") {
                    // The FEATURE_DISABLED code switches the screen to the feature-off state
                    // instead of an error; any other failure, including one that is not an
                    // SbErrorException, shows its message or the fallback text.
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update { it.copy(loading = false, error = error?.message ?: "加载失败，请重试") }
                }
            },
        )
    }

    /** 清除运动筛选，等同选中「全部」。 */
    fun clearSport() = selectChip(ListChip.All)

    /**
     * 选中 chip（all/weekend/sport/free/paid）：同步清空列表、错误与 hasMore，更新运动口径后重新 [load]。
     */
    fun selectChip(chip: com.rensavan.feature.activity.list.ListChip) {
        // Only a Sport chip carries a code; All, Weekend, Free and Paid all load with no sport.
        val sport = (chip as? ListChip.Sport)?.code
        _ui.update {
            it.copy(
                chip = chip, items = emptyList(), error = null, currentSport = sport,
                hasMore = false, loadMoreFailed = false,
            )
        }
        // The chip is written before load, so feeParam and the stale-result checks see the new
        // choice.
        load(sport)
    }

    /** 「免费」chip → fee_code=free；「付费」chip → fee_code=paid；其余不带 fee。 */
    private fun feeParam(): String? = when (_ui.value.chip) {
        ListChip.Free -> "free"
        ListChip.Paid -> "paid"
        else -> null
    }

    /**
     * 当前 chip 下可见的条目（作用于已加载集合）。
     * - 「周末」：任何登录态都本地筛。
     * - Guest：「免费」筛 feeFen==0，「付费」筛 feeFen>0。
     * - 登录态的「免费/付费」已由服务端筛过，其余 chip（all/sport）不本地筛，原样返回。
     * @param nowMs 当前时刻（用于周末判定）
     */
    fun visibleItems(ui: ActivityListUiState, nowMs: Long): List<ActivityItemDto> = when (ui.chip) {
        // Weekend is judged against nowMs, so the same loaded items can give different results at
        // different times.
        ListChip.Weekend -> ui.items.filter { RaceDates.isThisWeekend(it.startAt, nowMs) }
        // For guests, Free keeps feeFen equal to 0 and Paid keeps values above 0; signed-in lists
        // arrive already filtered by the server.
        ListChip.Free ->
            if (isGuest) ui.items.filter { it.feeFen == 0 } else ui.items
        ListChip.Paid ->
            if (isGuest) ui.items.filter { it.feeFen > 0 } else ui.items
        else -> ui.items
    }

    /**
     * Filters the current state snapshot.
     */
    fun visibleItems(nowMs: Long): List<ActivityItemDto> = visibleItems(_ui.value, nowMs)

    /** 该 chip 是否在前端本地筛：「周末」始终是；Guest 下「免费/付费」也是。 */
    private fun isLocalFilter(chip: ListChip): Boolean = chip == ListChip.Weekend ||
        (isGuest && (chip == ListChip.Free || chip == ListChip.Paid))

    /** 本地筛选 chip 可见条目不足 6 条且仍有更多时，是否需要自动续拉（每次加载最多 3 次）。 */
    fun fillPending(ui: ActivityListUiState, nowMs: Long): Boolean {
        val visible = visibleItems(ui, nowMs)
        // Example: Weekend chip, 10 items loaded, 4 of them this weekend, hasMore true, no error,
        // autoLoads 1 gives true, since 4 < 6 and 1 < 3.
        return isLocalFilter(ui.chip) && ui.error == null &&  // 出错时不自动重试
            ui.hasMore && visible.size < 6 &&
            !ui.loadMoreFailed && ui.autoLoads < 3                       // 自动续拉上限 3 次
    }

    /**
     * 本地筛选后可见条目不足时静默续拉下一页，避免筛完列表过短或为空。
     */
    fun autoFill(nowMs: Long) {
        val s0 = _ui.value
        // Returns while any load is running, so auto-fill never stacks a second request.
        if (s0.loading || s0.loadingMore || !fillPending(s0, nowMs)) return  // 加载中不叠加续拉
        // The quota is spent before loadMore runs, even if loadMore then returns early or fails;
        // only load resets it.
        _ui.update { it.copy(autoLoads = it.autoLoads + 1) }  // 消耗一次自动续拉配额
        loadMore()
    }

    /**
     * 取 items 末条 startAt 作为游标续拉下一页（hasMore=true 才拉）。
     * Guest 分支走匿名接口，登录态走 repo。
     * 防陈旧：请求序号与 chip 快照双重守卫，并排除已存在的 id（防游标边界重复）。
     * 失败时置 loadMoreFailed，已加载内容与 hasMore 不动。
     */
    fun loadMore() {
        val s0 = _ui.value
        if (s0.loading || s0.loadingMore) return
        // No paging when nothing more is known to exist or the feature is switched off.
        if (!s0.hasMore || s0.featureOff) return
        // Without a last item there is no cursor, so an empty list never pages.
        val cursor = s0.items.lastOrNull()?.startAt ?: return
        val sport = (s0.chip as? ListChip.Sport)?.code
        // Because load also bumps reqSeq, a load started while this page is in flight makes its
        // result stale.
        val requestSeq = ++reqSeq
        _ui.update { it.copy(loadingMore = true, loadMoreFailed = false) }
        // 快照当前 chip：回包时 chip 已变则丢弃。
        val opts = s0.chip
        viewModelScope.launch {
            // A signed-in failure and any guest outcome other than Success both become null.
            val page: ActivityListResponse? = if (!isGuest) {
                repo.list(sportCategory = sport, beforeStartAt = cursor, fee = feeParam()).getOrNull()
            } else {
                val remote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
                (guestLoad { remote.activities(sportCategory = sport, beforeStartAt = cursor) }
                    as? GuestLoadOutcome.Success)?.data
            }
            // 守卫：其间用户又切 chip → 这页回包是切前 chip 的，丢弃防串台。
            if (requestSeq != reqSeq || _ui.value.chip != opts) return@launch
            // Null means failure: loadMoreFailed stops further scroll and auto-fill requests until
            // a chip change or load clears it, and items and hasMore stay as they were.
            if (page == null) {
                _ui.update { it.copy(loadingMore = false, loadMoreFailed = true) }  // 失败：停止自动续拉
            } else {
                _ui.update {
                    // Example: loaded ids a, b, c and a page of c, d append only d, since pages
                    // that meet at the same startAt can repeat items.
                    val existingIds = it.items.mapTo(HashSet()) { d -> d.id }
                    it.copy(
                        items = it.items + page.items.filter { d -> d.id !in existingIds },
                        hasMore = page.hasMore,
                        loadingMore = false,
                    )
                }
            }
        }
    }
}

/*
 * Holds the signed-in user's workout summary in a StateFlow and reloads it at most once per
 * staleness window. refreshIfStale reads the JWT subject and resets on logout or account change.
 * It then skips if a recent load succeeded or one is in flight, and otherwise launches a fetch.
 * That fetch's result is committed only while the same account is still signed in. reset cancels
 * the job and clears the summary, uid and timestamp together.
 */
package com.rensavan.feature.shell.home.workout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 首页运动卡片 ViewModel。持有当前用户的轨迹汇总（次数 + 公里）。
 *
 * [refreshIfStale]：距上次成功加载未满 [STALE_MS] 即跳过；失败时 [summary] 保持原值
 * （为 `null` 时卡片显示介绍文案）。
 *
 * 跨账号隔离：[loadedUid] 按 JWT `sub` 定账号；未登录或 uid 变化时 [reset] 清掉上一账号的数据。
 */
class HomeWorkoutCardViewModel(
    private val remote: WorkoutSummaryRemote,
    private val auth: AuthStateHolder,
    /** 注入为测试时钟（生产 = `epochMillis`）：stale 窗口在测试中确定，不读墙钟。 */
    private val now: () -> Long = { epochMillis() },
) : ViewModel() {

    private val _summary = MutableStateFlow<WorkoutSummary?>(null)
    val summary: StateFlow<WorkoutSummary?> = _summary.asStateFlow()

    /** 上次成功加载的账号 uid（JWT `sub`）；null = 无已加载数据。与当前不符 = 账号切换，须清旧账号数据。 */
    private var loadedUid: String? = null
    /** 上次成功加载完成的 epoch ms；null = 尚未成功加载过。 */
    private var lastLoadAt: Long? = null
    /** 在飞的加载协程；防止并发刷新请求堆叠。 */
    private var loadJob: Job? = null

    fun refreshIfStale() {
        // Any state other than Authenticated yields a null token and is handled like a missing
        // subject.
        val uid = jwtSubjectOrNull((auth.state.value as? AuthState.Authenticated)?.accessToken)
        // 未登录：清掉可能残留的上一账号数据，卡片回退介绍文案。
        if (uid == null) { reset(); return }
        // 账号身份变化 → 清上一账号的缓存，避免跨账号泄露。
        if (uid != loadedUid) reset()

        val nowMs = now()
        val last = lastLoadAt
        // For example, with the last load at 100_000 ms, a call at 150_000 ms is skipped because
        // 50_000 < 60_000, while a call at 160_000 ms reloads.
        if (last != null && nowMs - last < STALE_MS) return
        if (loadJob?.isActive == true) return

        // A failed fetch commits nothing, so lastLoadAt stays unchanged and the next call retries
        // at once.
        loadJob = viewModelScope.launch {
            runCatching { remote.fetch() }
                .recoverCatching { mapThrowable(it) }
                .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
                .onSuccess { dto ->
                    val cur = jwtSubjectOrNull((auth.state.value as? AuthState.Authenticated)?.accessToken)
                    if (cur == uid) { // 仅提交仍指向初始账号的结果，否则丢弃（快速切换，账号 A/B 交错返回）。
                        _summary.value = WorkoutSummary(count = dto.count, distanceM = dto.distanceM)
                        loadedUid = uid
                        // The timestamp is read after the data arrives, so the window starts from
                        // completion, not from when the request started.
                        lastLoadAt = now()
                    }
                }
        }
    }

    /**
     * 清空缓存的汇总 + 账号记录 + stale 计时。由 [refreshIfStale] 在未登录或 uid 变化时调用；
     * 在飞加载随之取消，防旧账号结果回填。
     */
    private fun reset() {
        // Cancelling the job makes sure a pending fetch for the previous account cannot write
        // after the clear.
        loadJob?.cancel()
        _summary.value = null
        loadedUid = null
        lastLoadAt = null
    }

    companion object {
        /** stale 窗口：距上次成功加载不足此时长则跳过刷新。 */
        const val STALE_MS = 60_000L
    }
}

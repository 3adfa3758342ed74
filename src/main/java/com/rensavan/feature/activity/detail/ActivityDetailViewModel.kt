/*
 * Drives the activity detail screen: load fills ActivityDetailUiState from the guest endpoint or
 * the repository, and the export, cancel and review actions call the repository, then reload or
 * post a toast. Every state write goes through _ui.update, and reqSeq makes a load that a newer
 * one has superseded drop its results after each suspension. A successful cancel or review
 * triggers load, while the two payment-related cancel failures wait for load before raising
 * openPaidCancel.
 */
package com.rensavan.feature.activity.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.activity.data.ActivityRepository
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

/**
 * 把活动标题清洗成报名名单导出用的安全文件名：去掉路径分隔符/控制字符等非法字符，
 * 最多保留 20 个字符，标题为空白时用默认名。
 */
fun signupExportFileName(title: String): String {
    // 逐字符去掉非法字符后再修剪、截断
    val safe = title.filter { it !in ILLEGAL_FILE_CHARS }.trim().take(20).trimEnd()
    // Example: "  A/B  " loses the slash to become "  AB  ", trims to "AB" and yields
    // 报名名单-AB.xlsx. A title of only spaces or illegal characters leaves an empty string and falls
    // back to 活动. trimEnd drops spaces exposed by cutting at 20 characters.
    return "报名名单-${safe.ifBlank { "活动" }}.xlsx"
}

/**
 * Only these twelve characters are removed; every other character is kept.
 */
private val ILLEGAL_FILE_CHARS = setOf('\\', '/', ':', '*', '?', '"', '<', '>', '|', '\r', '\n', '\t')

class ActivityDetailViewModel(
    private val repo: ActivityRepository,
    val activityId: String,
    /** 游客模式下的只读详情来源. */
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    /** 游客 GUEST_DISABLED 时上报全局回退. */
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {

    // Read fresh on every call; with no authStateHolder the user is treated as not a guest.
    private fun isGuest() = authStateHolder?.state?.value is AuthState.Guest

    private val _ui = MutableStateFlow(ActivityDetailUiState())
    val ui: StateFlow<ActivityDetailUiState> = _ui.asStateFlow()

    //多次 load 并发时, 仅最新一次 (reqSeq 一致) 的结果写入状态. 与 guest / leader 二次请求共用.
    private var reqSeq = 0

    //并发保护: 已在导出中则忽略. 导出的 bytes 与文件名经 onReady 交给 UI.
    fun exportSignups(title: String, onReady: (ByteArray, String) -> Unit) {
        // The flag is set synchronously before launching, so a repeat call while the request runs
        // returns here.
        if (_ui.value.exporting) return
        _ui.update { it.copy(exporting = true) }
        viewModelScope.launch {
            repo.exportSignups(activityId)
                .onSuccess { bytes ->
                    _ui.update { it.copy(exporting = false) }
                    // exporting is cleared before the hand-off, and the name comes from the title
                    // argument rather than from state.
                    onReady(bytes, signupExportFileName(title))
                }
                .onFailure { e ->
                    //失败给短提示: 优先用后端 message, 否则用默认文案.
                    val msg = (e as? SbErrorException)?.error?.message?.takeIf { it.isNotBlank() }
                        ?: "导出失败，请稍后再试"
                    _ui.update { it.copy(toast = msg, exporting = false) }
                }
        }
    }

    /**
     * 加载详情: 游客走 guestRemote, 否则走 repo.detail; 当前用户为领队时补拉报名列表.
     */
    fun load() = viewModelScope.launch {
        // Each launch takes a new number; after every suspending call the coroutine compares it
        // with reqSeq and stops if a newer load has started.
        reqSeq++
        val seq = reqSeq
        // Old activity data stays in state while reloading; only loading and the two error fields
        // are reset.
        _ui.update { it.copy(loading = true, lastErrorCode = null, guestErrorMessage = null) }
        val uid = repo.currentUserId()
        if (seq != reqSeq) return@launch
        _ui.update { it.copy(currentUserId = uid) }

        // 游客: 经 guestLoad 加载只读详情; GUEST_DISABLED 时上报全局回退.
        if (isGuest()) {
            // Guest mode needs guestRemote; without it this throws.
            val gRemote = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
            val out = guestLoad { gRemote.activityDetail(activityId) }
            if (seq != reqSeq) return@launch
            when (out) {
                is GuestLoadOutcome.Success -> _ui.update {
                    it.copy(
                        loading = false,
                        activity = out.data.activity,
                        signups = out.data.signups,
                        mySignupStatus = out.data.mySignupStatus,
                        route = out.data.route,
                        detail = out.data,
                    )
                }
                // No message is set here: the fallback goes through the gate, and with no gate
                // only loading is cleared.
                GuestLoadOutcome.GuestDisabled -> {
                    _ui.update { it.copy(loading = false) }
                    guestFeatureGate?.reportDisabled()
                }
                GuestLoadOutcome.FeatureOff -> _ui.update { it.copy(loading = false, guestErrorMessage = "该功能暂未开放，请稍后再试") }
                is GuestLoadOutcome.RateLimited ->
                    _ui.update { it.copy(loading = false, guestErrorMessage = guestRateLimitedMessage(out.retryAfterSeconds)) }
                is GuestLoadOutcome.Failure -> _ui.update { it.copy(loading = false, guestErrorMessage = out.message ?: "加载失败，请重试") }
            }
            // Guests never reach repo.detail or the leader signup fetch.
            return@launch
        }

        val r = repo.detail(activityId)
        if (seq != reqSeq) return@launch
        // On failure, only an SbErrorException yields a code; other exceptions leave lastErrorCode
        // null.
        r.onSuccess { d ->
            _ui.update {
                it.copy(
                    loading = false,
                    activity = d.activity,
                    signups = d.signups,
                    mySignupStatus = d.mySignupStatus,
                    route = d.route,
                    detail = d,
                )
            }
            //当前用户是领队时补拉报名列表, 成功则覆盖 signups.
            if (uid != null && uid == d.activity.leaderUid) {
                val sr = repo.listSignups(activityId)
                // listSignups suspends, so the sequence is checked again; a null uid never counts
                // as leader, and on failure the signups from the detail response stay.
                if (seq == reqSeq && sr.isSuccess) {
                    val actives = sr.getOrDefault(emptyList())
                    _ui.update { it.copy(signups = actives) }
                }
            }
        }.onFailure { e -> _ui.update { it.copy(loading = false, lastErrorCode = (e as? SbErrorException)?.error?.code) } }
    }

    fun cancelSignup() = viewModelScope.launch {
        repo.cancelSignup(activityId).onSuccess {
            _ui.update { it.copy(toast = "已取消报名") }
            // load is launched without waiting; its new sequence number discards any load still in
            // flight.
            load()
        }.onFailure { e ->
            //付款刚到账或需退款报价: 给专属提示, 刷新详情后再打开付费取消.
            val code = (e as? SbErrorException)?.error?.code
            // Any other failure code only sets lastErrorCode and shows no toast.
            if (code == "ACTIVITY_PAYMENT_JUST_ARRIVED" || code == "ACTIVITY_REFUND_QUOTE_REQUIRED") {
                _ui.update { it.copy(toast = com.rensavan.feature.activity.ui.activityErrorMessage(code)) }
                load().join() //先等详情刷新完成, 再置 openPaidCancel
                _ui.update { it.copy(openPaidCancel = true) }
            } else _ui.update { it.copy(lastErrorCode = code) }
        }
    }

    fun consumeToast() = _ui.update { it.copy(toast = null) }

    fun consumeOpenPaidCancel() = _ui.update { it.copy(openPaidCancel = false) }

    fun review(targetUid: String, approve: Boolean) = viewModelScope.launch {
        repo.review(activityId, targetUid, approve)
            .onSuccess { load() } //审核成功后刷新详情
            .onFailure { e ->
                // ACTIVITY_STATUS_CONFLICT 且后端给了 message 时直接提示它, 否则只记录错误码.
                val err = (e as? SbErrorException)?.error
                // A blank or missing message falls through to recording the code, even for
                // ACTIVITY_STATUS_CONFLICT.
                if (err?.code == "ACTIVITY_STATUS_CONFLICT" && !err.message.isNullOrBlank()) {
                    _ui.update { it.copy(toast = err.message) }
                } else {
                    _ui.update { it.copy(lastErrorCode = err?.code) }
                }
            }
    }
}

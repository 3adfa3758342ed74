/*
 * Loads the group list into a state flow and runs the join flow: liveness capture, then a join
 * call, with outcomes sent as one-shot events for toasts, upgrade and verification prompts.
 * joiningGroupId acts as a single-join lock, set before launching and cleared in finally. On
 * GROUP_FULL with a recommended id, joinOnce retries once against that group with the same token.
 * A successful join calls load() to refresh the list.
 */
package com.rensavan.feature.group.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.group.data.GroupRepository
import com.rensavan.feature.group.sdk.GroupLivenessLauncher
import com.rensavan.feature.kyc.data.upgradePromptFor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GroupListViewModel(
    private val repo: GroupRepository,
    private val launcher: GroupLivenessLauncher,
) : ViewModel() {

    /**
     * State starts with loading true, so the screen shows progress before the first load() call
     * finishes.
     */
    private val _ui = MutableStateFlow(GroupListUiState())
    val ui: StateFlow<GroupListUiState> = _ui.asStateFlow()

    /**
     * The 4-slot buffer lets the non-suspending tryEmit calls succeed while a collector is slow;
     * with no replay, events emitted while nobody collects are not kept.
     */
    private val _events = MutableSharedFlow<GroupListEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<GroupListEvent> = _events.asSharedFlow()

    /** 加载分组列表; 功能关闭时置 featureOff. */
    fun load(): Job = viewModelScope.launch {
        // Only the error is cleared, so the old groups and featureOff stay in place while
        // reloading.
        _ui.update { it.copy(loading = true, error = null) }
        repo.list()
            .onSuccess { resp ->
                _ui.update { it.copy(loading = false, groups = resp.groups) }
            }
            .onFailure { t ->
                val code = (t as? SbErrorException)?.error?.code
                // A disabled feature becomes the featureOff state rather than an error; any other
                // failure, including throwables that are not SbErrorException, shows the server
                // message or the default text.
                if (code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update {
                        it.copy(loading = false, error = (t as? SbErrorException)?.error?.message ?: "加载失败，请重试")
                    }
                }
            }
    }

    /**
     * 加入分组: 需活体 token → launcher.capture() → 再调 join.
     * 任意分支失败 / 取消 → 清 joiningGroupId.
     */
    fun join(groupId: String) {
        // Only one join runs at a time; a tap while joiningGroupId is set is ignored, whichever
        // group it targets.
        if (_ui.value.joiningGroupId != null) return // 防重复点击
        _ui.update { it.copy(joiningGroupId = groupId) }
        viewModelScope.launch {
            try {
                // A null session is treated as cancellation; the finally block still clears the
                // lock on this early return and on exceptions or coroutine cancellation.
                val session = launcher.capture()
                if (session == null) {
                    _events.tryEmit(GroupListEvent.Toast("已取消"))
                    return@launch
                }
                joinOnce(groupId, session, isFallback = false)
            } finally {
                _ui.update { it.copy(joiningGroupId = null) }
            }
        }
    }

    /**
     * isFallback marks the retry against a recommended group, which changes the success message
     * and stops GROUP_FULL from retrying again.
     */
    private suspend fun joinOnce(groupId: String, token: String, isFallback: Boolean) {
        repo.join(groupId, token)
            .onSuccess {
                val msg = if (isFallback) "该群已满，已为你加入推荐新群" else "已加入"
                _events.tryEmit(GroupListEvent.Toast(msg))
                // load() launches its own coroutine and is not awaited, so joiningGroupId is
                // cleared before the refreshed list arrives.
                load()
            }
            .onFailure { t ->
                val e = t as? SbErrorException
                val code = e?.error?.code
                // This check runs before the code switch, so any code that upgradePromptFor maps
                // wins over the cases below.
                val up = upgradePromptFor(code)
                if (up != null) {
                    _events.tryEmit(GroupListEvent.UpgradeRequired(up.message))
                    return@onFailure
                }
                when (code) {
                    "GROUP_VERIFY_REQUIRED" -> _events.tryEmit(GroupListEvent.VerifyRequired)
                    "GROUP_GENDER_DENIED" -> _events.tryEmit(GroupListEvent.Toast("该群仅限女性用户"))
                    "FEATURE_DISABLED" -> _ui.update { it.copy(featureOff = true) }
                    "GROUP_FULL" -> {
                        val recommendedId = e?.error?.extra?.get("recommendedGroupId")
                        // Example: joining A fails with GROUP_FULL and recommendedGroupId B, so B
                        // is joined with the same token and isFallback true. If B is also full, or
                        // the id is missing or blank, the full-group toast is shown instead.
                        if (!isFallback && !recommendedId.isNullOrBlank()) {
                            // 满员: 自动改加推荐群(仅一次).
                            joinOnce(recommendedId, token, isFallback = true)
                        } else {
                            _events.tryEmit(GroupListEvent.Toast("该群已满，稍后再试"))
                        }
                    }
                    "RATE_LIMITED" -> _events.tryEmit(GroupListEvent.Toast("操作太频繁"))
                    // 其它错误码: 直出服务端 message.
                    else -> _events.tryEmit(GroupListEvent.Toast(e?.error?.message ?: "加入失败，请重试"))
                }
            }
    }
}

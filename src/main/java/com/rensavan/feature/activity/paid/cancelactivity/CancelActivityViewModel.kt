/*
 * Drives the cancel-activity screen by publishing one CancelActivityUi state through the read-only
 * StateFlow. load fetches a cancellation quote for paid activities, setReason stores the reason
 * text, and confirm submits the cancellation. Each request records the session counter when it
 * starts, so reset drops any response that arrives later. confirm does nothing while the quote is
 * loading or after the quote fails to load.
 */
package com.rensavan.feature.activity.paid.cancelactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityPaidRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CancelActivityViewModel(
    private val repo: ActivityPaidRepository,
    private val activityId: String,
    private val feeFen: Int,
) : ViewModel() {

    private val _ui = MutableStateFlow(CancelActivityUi())
    val ui: StateFlow<CancelActivityUi> = _ui.asStateFlow()

    // 会话计数：reset 之后，旧请求的响应不再写入状态。
    private var session = 0

    fun reset() {
        session++
        _ui.value = CancelActivityUi()
    }

    fun load() = viewModelScope.launch {
        // A fee of zero or less skips the quote request and only clears loading.
        if (feeFen <= 0) {
            // 免费活动无需请求报价。
            _ui.update { it.copy(loading = false) }
            return@launch
        }
        // A reset during the request bumps session, for example from 0 to 1, so the late result is
        // discarded.
        val mySession = session
        _ui.update { it.copy(loading = true, loadFailed = false) }
        repo.cancelQuote(activityId).onSuccess { q ->
            if (mySession == session) _ui.update { it.copy(loading = false, quote = q) }
        }.onFailure {
            if (mySession == session) _ui.update { it.copy(loading = false, loadFailed = true) }
        }
    }

    fun setReason(r: String) = _ui.update { it.copy(reason = r) }

    fun confirm() {
        // The snapshot supplies the reason sent below, as it was when confirm was called.
        val s = _ui.value
        // 提交中、已完成、报价加载中或加载失败时不允许提交。
        if (s.submitting || s.done || s.loading || s.loadFailed) return
        // Setting submitting before launching makes an immediate second confirm return early.
        _ui.update { it.copy(submitting = true, error = null) }
        val mySession = session
        viewModelScope.launch {
            repo.cancelActivity(activityId, s.reason).onSuccess {
                if (mySession == session) _ui.update { it.copy(submitting = false, done = true) }
            }.onFailure { e ->
                if (mySession == session) _ui.update {
                    // Only SbErrorException carries a server message; any other failure shows the
                    // fixed fallback text.
                    it.copy(submitting = false, error = (e as? SbErrorException)?.error?.message ?: "取消失败")
                }
            }
        }
    }
}

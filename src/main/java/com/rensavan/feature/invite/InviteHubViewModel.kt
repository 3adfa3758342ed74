/*
 * Drives a screen that merges two sources into one list for the selected direction: invites from
 * the match repository and applications from the application repository. load() fetches both for
 * the current box, maps each to UnifiedInvite, sorts newest first and publishes the result through
 * ui; every box switch and every successful accept, reject or cancel calls it again. A separate
 * badge count of received pending items stays current even while the sent box is shown. Toasts and
 * the L2 prompt are one-shot events on shared flows with no replay, so nothing is kept for a
 * collector that subscribes later.
 */
package com.rensavan.feature.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.invite.data.InviteChangedSignal
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.InviteStatus
import com.rensavan.feature.match.ui.UiState
import com.rensavan.feature.review.AppReviewGate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 邀请 Hub：统一收发 tab + 未读角标 + 接受/拒绝/撤回（仅邀请渠道）。
 * 接受成功后延迟调用 AppReviewGate。
 */
class InviteHubViewModel(
    private val matchRepo: MatchRepository,
    private val appRepo: ApplicationRepository,
    private val changed: InviteChangedSignal,
    private val reviewGate: AppReviewGate,
) : ViewModel() {

    /**
     * Starts on the received box; changing it only takes effect on screen through switchBox, which
     * reloads.
     */
    private val _box = MutableStateFlow(InviteBox.RECEIVED)
    val box: StateFlow<InviteBox> = _box.asStateFlow()

    private val _ui = MutableStateFlow<UiState<List<UnifiedInvite>>>(UiState.Idle)
    val ui: StateFlow<UiState<List<UnifiedInvite>>> = _ui.asStateFlow()

    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast = _toast.asSharedFlow()

    /**
     * One slot of buffer is enough because the signal carries no data.
     */
    private val _l2Required = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val l2Required = _l2Required.asSharedFlow()

    /** "收到的邀请" tab 的待处理数。 */
    private val _pendingReceived = MutableStateFlow(0)
    val pendingReceived: StateFlow<Int> = _pendingReceived.asStateFlow()

    private var loadJob: Job? = null

    fun switchBox(target: InviteBox) {
        _box.value = target
        load()
    }

    /** 同时拉两渠道并合并按 createdAt 倒序；收发方向由 [_box] 决定。 */
    fun load() {
        // Cancelling the previous load keeps a slower, older request from overwriting the list for
        // a box the user has already left.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _ui.value = UiState.Loading
            // Captured once so the mapping and the badge branch below use the same direction for
            // this whole run.
            val box = _box.value
            val isSent = box == InviteBox.SENT
            val rInv = matchRepo.listInvites(outgoing = isSent, page = 1)
            val rApp = appRepo.list(
                role = if (isSent) "sent" else "received",
                page = 1,
            )
            // Error only when both channels fail; with one failure the other channel's rows are
            // still shown.
            if (rInv.isFailure && rApp.isFailure) {
                _ui.value = UiState.Error("加载失败，请稍后重试")
                return@launch
            }
            // 任一渠道失败时仍显示另一渠道已加载的数据
            if (rInv.isFailure || rApp.isFailure) _toast.tryEmit("部分邀请加载失败")
            val unifiedInvites = (rInv.getOrNull() ?: emptyList()).map { it.toUnified(box) }
            val unifiedApps = (rApp.getOrNull()?.applications ?: emptyList()).map { it.toUnified(box) }
            val all = (unifiedInvites + unifiedApps).sortedByDescending { it.createdAtMs }
            _ui.value = UiState.Success(all)
            // pending 徽章：RECEIVED tab 直接按列表计数，否则单独拉一次收到的 PENDING 数
            if (box == InviteBox.RECEIVED) {
                // Stops a count started while on the sent box, so it cannot overwrite the fresher
                // count taken from this list.
                pendingJob?.cancel()
                _pendingReceived.value = all.count { it.status == UnifiedInviteStatus.PENDING }
            } else {
                refreshPendingReceived()
            }
        }
    }

    /** 独立拉一次"收到的 PENDING"数（SENT tab 下角标仍要及时）。 */
    private var pendingJob: Job? = null
    private fun refreshPendingReceived() {
        pendingJob?.cancel()
        pendingJob = viewModelScope.launch {
            val rApp = appRepo.list("received", status = "PENDING")
            val rInv = matchRepo.listInvites(outgoing = false, page = 1)
            // If both requests fail, the previous badge value is kept. Example: 2 pending
            // applications plus 3 invites whose status is PENDING gives 5.
            if (rApp.getOrNull()?.applications != null || rInv.getOrNull() != null) {
                val n = (rApp.getOrNull()?.applications?.size ?: 0) +
                    (rInv.getOrNull()?.count { it.status == InviteStatus.PENDING } ?: 0)
                _pendingReceived.value = n
            }
        }
    }

    /** 接受：仅处理邀请渠道；需要 L2 认证时通知 [l2Required]。 */
    fun accept(item: UnifiedInvite) = viewModelScope.launch {
        // Items from the application channel are ignored without any message.
        if (item.channel != InviteChannel.INVITE) return@launch
        matchRepo.acceptLocal(item.id).onSuccess {
            _toast.tryEmit("已接受，可以开始聊天啦")
            changed.emit()
            // Reloading also recomputes the badge. The delay then runs in this coroutine, separate
            // from loadJob, so a later load does not cancel the review prompt.
            load()
            delay(REVIEW_PROMPT_DELAY_MS)
            reviewGate.maybePrompt()
        }.onFailure {
            // Only an SbErrorException carries a code; any other failure gets the generic toast.
            val code = (it as? SbErrorException)?.error?.code
            if (code == "MATCH_L2_REQUIRED") {
                _l2Required.tryEmit(Unit)
            } else {
                _toast.tryEmit("操作失败，请重试")
            }
        }
    }

    /** 拒绝：仅处理邀请渠道。 */
    fun reject(item: UnifiedInvite) = viewModelScope.launch {
        if (item.channel != InviteChannel.INVITE) return@launch
        matchRepo.reject(item.id).onSuccess {
            changed.emit()
            load()
        }.onFailure { _toast.tryEmit("操作失败，请重试") }
    }

    /** 撤回：仅处理邀请渠道。 */
    fun cancel(item: UnifiedInvite) = viewModelScope.launch {
        if (item.channel != InviteChannel.INVITE) return@launch
        matchRepo.cancel(item.id).onSuccess {
            changed.emit()
            load()
        }.onFailure { _toast.tryEmit("操作失败，请重试") }
    }

    private companion object {
        /** 接受成功到弹出评分闸门之间的延迟（毫秒）。 */
        const val REVIEW_PROMPT_DELAY_MS: Long = 1500L
    }
}

/*
 * Backs a share sheet for one fixed target through a single UI state flow. loadTargets fills the
 * chat list from two repositories, loadPreview fetches a card, link and createShare create a
 * per-channel link, and send posts to the chosen chats. Each action sets a flag in the state
 * before its repository call and clears it in a finally block. A second call made while that flag
 * is set does nothing.
 */
package com.rensavan.feature.share.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.share.ShareCard
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.data.ShareRepository
import com.rensavan.feature.share.data.ShareSendBody
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShareSheetViewModel(
    private val target: ShareTargetRef,
    private val repo: ShareRepository,
    private val im: ImRepository,
    private val activities: ActivityRepository,
) : ViewModel() {
    private val _ui = MutableStateFlow(ShareSheetUi())
    val ui: StateFlow<ShareSheetUi> = _ui.asStateFlow()

    fun loadTargets() = viewModelScope.launch {
        _ui.update { it.copy(targetsLoading = true, targetsFailed = false) }
        // Either source may fail; the other is still shown and the error flag is set at the end.
        var failed = false
        // A failed conversations call yields an empty list, and a failed chats call yields null,
        // which becomes an empty list below.
        val conversations = im.conversations().getOrElse {
            failed = true; emptyList()
        }
        val activityChats = activities.myChats().getOrElse {
            failed = true; null
        }
        // targetsFailed is true when either source failed, while whatever did load is still merged
        // into targets.
        _ui.update {
            it.copy(
                targetsLoading = false,
                targetsFailed = failed,
                targets = mergeShareTargets(
                    conversations,
                    (activityChats?.chats ?: emptyList()).map { a ->
                        ShareActivityChat(a.activityId, a.title, a.coverUrl, a.lastMessageAt)
                    },
                ),
            )
        }
    }

    fun loadPreview() = viewModelScope.launch {
        // A failed fetch leaves preview null, so a later call can retry, but a shown card or a
        // fetch in progress blocks it.
        if (!_ui.value.canStartPreview()) return@launch
        _ui.update { it.previewStarted() }
        var card: ShareCard? = null
        try {
            // The preview always uses the IM_DIRECT channel, and a failed result leaves card null.
            card = repo.createLink(target.type, target.id, "IM_DIRECT").getOrNull()?.card
        } finally {
            // This runs even on an exception or cancellation, so previewLoading never stays stuck
            // at true.
            _ui.update { it.previewDone(card) }
        }
    }

    suspend fun link(channel: String): CreateShareResult? {
        // While any channel is pending, every call returns null without reaching the repository.
        if (_ui.value.busyChannel != null) return null
        _ui.update { it.copy(busyChannel = channel) }
        try {
            return repo.createLink(target.type, target.id, channel).getOrNull()
        } finally {
            _ui.update { it.copy(busyChannel = null) }
        }
    }

    /** 按渠道 [channel] 建分享链接，结果交给 [onResult]；失败或已有链接在生成中时为 null。 */
    fun createShare(channel: String, onResult: (CreateShareResult?) -> Unit) = viewModelScope.launch {
        onResult(link(channel))
    }

    fun send(selectedKeys: List<String>, note: String, onDone: (summary: String, anyOk: Boolean) -> Unit) =
        viewModelScope.launch {
            // A second send while one is running is dropped.
            if (_ui.value.sending) return@launch
            _ui.update { it.copy(sending = true) }
            try {
                val targets = _ui.value.targets.associateBy { it.key }
                // Selected keys that are missing from the current targets are skipped.
                val chosen = selectedKeys.mapNotNull { targets[it] }
                // Chosen targets are split by kind into the two id lists, and a note that is blank
                // after trimming is sent as null.
                val resp = repo.send(
                    ShareSendBody(
                        targetType = target.type,
                        targetId = target.id,
                        conversationIds = chosen
                            .filter { it.kind == ShareChatTarget.Kind.CONVERSATION }
                            .map { it.id },
                        activityIds = chosen
                            .filter { it.kind == ShareChatTarget.Kind.ACTIVITY }
                            .map { it.id },
                        note = note.trim().ifEmpty { null },
                    ),
                ).getOrNull()
                // onDone runs only when the request succeeds. For example, results [ok, failed]
                // give anyOk = true.
                if (resp != null) {
                    onDone(sendSummary(resp.results), resp.results.any { r -> r.ok })
                }
            } finally {
                _ui.update { it.copy(sending = false) }
            }
        }
}

/*
 * Builds the chat list screen state by merging direct conversations from ImRepository with
 * activity group chats, and publishes it as a UiState flow. New messages, read receipts and
 * activity messages each trigger a refresh. load, refresh, setPinned and delete all run the same
 * fetch, which rebuilds the whole pin-first list. Pin and delete change the shown list first, then
 * call the repository and fetch again to line up with it.
 */
package com.rensavan.feature.im.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.activityread.ActivityReadStore
import com.rensavan.core.data.chat.ChatMuteStore
import com.rensavan.core.data.chat.ChatPinStore
import com.rensavan.core.socket.SocketState
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.im.conversations.model.ActivityItem
import com.rensavan.feature.im.conversations.model.ConvListItem
import com.rensavan.feature.im.conversations.model.DirectItem
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.im.ui.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConversationsViewModel(
    private val repo: ImRepository,
    private val activityRepo: ActivityRepository,
    private val readStore: ActivityReadStore,
    private val pinStore: ChatPinStore,
    // 单聊免打扰权威源（直聊 ConversationItem 的 muted 在首次 load 时落库）
    private val chatMuteStore: ChatMuteStore,
) : ViewModel() {

    /**
     * Starts as Idle. Only load moves it to Loading, and only when no list has been shown yet.
     */
    private val _ui = MutableStateFlow<UiState<List<ConvListItem>>>(UiState.Idle)
    val ui: StateFlow<UiState<List<ConvListItem>>> = _ui.asStateFlow()

    // WS 连接状态
    val connectionState: StateFlow<SocketState> = repo.connectionState

    /**
     * Each event starts its own refresh coroutine, so several fetches can run at once.
     */
    init {
        // 实时收到新消息 → 刷新列表
        viewModelScope.launch { repo.received().collect { refresh() } }
        // 已读回执 → 刷新列表
        viewModelScope.launch { repo.readReceipts().collect { refresh() } }
        // 活动群消息 → 刷新列表
        viewModelScope.launch { activityRepo.anyActivityMessage().collect { refresh() } }
    }

    fun load() = viewModelScope.launch {
        // When a list is already shown, it stays visible during the reload instead of being
        // replaced by a spinner.
        if (_ui.value !is UiState.Success) _ui.value = UiState.Loading
        fetch(backfillMute = true)
    }

    fun refresh() = viewModelScope.launch { fetch() }

    /** 直聊 + 活动群会话合并。backfillMute 为 true 时把各直聊会话的免打扰状态写入 chatMuteStore */
    private suspend fun fetch(backfillMute: Boolean = false) {
        // If this call fails after a list has been shown, the error is dropped and the old list
        // stays. If the activity chat call fails, the list simply has no activity items.
        repo.conversations().fold(
            onSuccess = { convs ->
                // 各会话的 muted 状态写入单聊免打扰权威源
                if (backfillMute) convs.forEach { chatMuteStore.setMuted(it.id, it.muted) }
                // 活动会话列表；失败降级为空，不阻塞直聊
                val activityChats = activityRepo.myChats().getOrNull()?.chats.orEmpty()
                val activities = activityChats.map { a ->
                    // 未读：最新消息时间晚于上次打开时间
                    val isUnread = a.lastMessageAt != null && a.lastMessageAt > readStore.lastOpened(a.activityId)
                    // A null lastMessageAt is never unread. For example, a message at 200 after
                    // the chat was last opened at 150 counts as unread.
                    ActivityItem(a.activityId, a.title, a.coverUrl, a.lastMessageAt, a.lastMessagePreview, isUnread, a.memberAvatars.filterNotNull(), pinStore.isPinned(a.activityId))
                }
                // 统一合并排序：置顶项在上，组内按 sortAt 倒序
                _ui.value = UiState.Success(merge(convs, activities))
            },
            onFailure = { e ->
                if (_ui.value !is UiState.Success) {
                    // Uses the server error message when the error is an SbErrorException, and a
                    // fixed fallback text otherwise.
                    _ui.value = UiState.Error((e as? SbErrorException)?.error?.message ?: "加载失败")
                }
            },
        )
    }

    /**
     * 直聊 + 活动群聊 合并排序：
     * - 置顶项优先，按 sortAt 倒序
     * - 非置顶项按 sortAt 倒序
     */
    private fun merge(direct: List<ConversationItem>, acts: List<ActivityItem>): List<ConvListItem> {
        // A pinned item always sits above every unpinned one, whatever its sortAt. The sort is
        // stable, so on equal sortAt direct items stay ahead of activity items.
        val pinned = (direct.filter { it.pinned }.map { DirectItem(it) } + acts.filter { it.pinned })
            .sortedByDescending { it.sortAt }
        val unpinned = (direct.filter { !it.pinned }.map { DirectItem(it) } + acts.filter { !it.pinned })
            .sortedByDescending { it.sortAt }
        return pinned + unpinned
    }

    fun ensureConnected() = viewModelScope.launch { repo.connectSocketNow() }

    /**
     * 置顶 / 取消置顶直聊会话：乐观更新列表后调用仓库，再重拉列表。
     */
    fun setPinned(conversationId: String, pinned: Boolean) = viewModelScope.launch {
        // Only direct items can match, so activity items are never changed here.
        optimistic { list -> list.map { if (it is DirectItem && it.conv.id == conversationId) DirectItem(it.conv.copy(pinned = pinned)) else it } }
        repo.pinConversation(conversationId, pinned)
        // 重拉列表对齐
        fetch()
    }

    /**
     * 删除直聊会话：先从列表乐观移除，再调用仓库并重拉列表。
     */
    fun delete(conversationId: String) = viewModelScope.launch {
        // Removes every direct item whose id matches. The following fetch restores the list from
        // the server's result.
        optimistic { it.filterNot { e -> e is DirectItem && e.conv.id == conversationId } }
        repo.deleteConversation(conversationId)
        fetch()
    }

    /**
     * Does nothing unless a list is currently shown, so no update happens during Loading or Error.
     */
    private inline fun optimistic(transform: (List<ConvListItem>) -> List<ConvListItem>) {
        val cur = _ui.value
        if (cur is UiState.Success) _ui.value = UiState.Success(transform(cur.data))
    }
}

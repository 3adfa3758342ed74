package com.rensavan.feature.im.badge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.data.chat.ChatMuteStore
import com.rensavan.core.notify.LocalNotifier
import com.rensavan.core.notify.NotifyChannel
import com.rensavan.feature.im.data.ActiveChatStore
import com.rensavan.feature.im.data.ImRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 「消息」Tab 角标与聊天通知。
 *
 * - [unread]：所有单聊会话未读数之和，来自服务端会话列表；
 * - 收到他人新消息时，若该会话未打开（[ActiveChatStore]）且未免打扰（[ChatMuteStore]），
 *   发一条本地通知，点击经深链 `im/chat/{id}` 打开该会话。
 */
class MessagesBadgeViewModel(
    private val repo: ImRepository,
    private val notifier: LocalNotifier,
    private val chatMuteStore: ChatMuteStore,
    private val activeChatStore: ActiveChatStore,
) : ViewModel() {

    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread.asStateFlow()

    init {
        notifier.ensurePermission()
        // 角标需要在聊天页之外也能收到新消息。
        viewModelScope.launch { repo.connectSocket() }
        // The badge reads 0 until this first fetch completes.
        refresh()

        viewModelScope.launch {
            repo.received().collect { msg ->
                // 自己发出的消息也会回显，不计通知。
                val mine = msg.senderId == repo.currentUserId()
                val open = activeChatStore.current.value == msg.conversationId
                val conv = refreshNow()?.firstOrNull { it.id == msg.conversationId }
                if (!mine && !open && !chatMuteStore.isMuted(msg.conversationId)) {
                    notifier.notify(
                        tag = msg.conversationId,
                        title = conv?.peerNickname ?: "新消息",
                        body = conv?.lastMessagePreview ?: "你收到一条新消息",
                        deepLink = "im/chat/${msg.conversationId}",
                        channel = NotifyChannel.CHAT,
                    )
                }
            }
        }
        // 已读上报后会话列表变化 → 重算角标。
        viewModelScope.launch { repo.conversationsChanged.collect { refresh() } }
    }

    /** A failed fetch keeps the previous count. */
    fun refresh() = viewModelScope.launch { refreshNow() }

    private suspend fun refreshNow() = repo.conversations().getOrNull()?.also { list ->
        _unread.value = list.sumOf { it.unreadCount }
    }
}

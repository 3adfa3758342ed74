/*
 * Holds the state of one conversation screen and talks to the IM repository for it. The
 * constructor reads navigation arguments, then starts parallel loads (socket, mute flag, own id,
 * peer entry, background, own profile, history) and four long-lived collectors for incoming
 * messages, recalls, send acks and read receipts. Outgoing messages get a fresh random client id,
 * and the first one sent while the female gate banner is up is remembered so that its successful
 * ack hides the banner. Pin and mute toggles update their StateFlow before the repository call,
 * and errors reach the UI through the toast flow.
 */
package com.rensavan.feature.im.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.chat.ChatBackgroundStore
import com.rensavan.core.data.chat.ChatMuteStore
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.im.data.ActiveChatStore
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.im.data.model.ChatMessage
import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.im.media.UploadedMedia
import com.rensavan.feature.profile.data.ProfileRepository
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Format a female-initiated conversation's expiry timestamp into the warning
 * line shown at the top of [com.rensavan.feature.im.chat.ChatScreen]. Returns
 * null when the conversation has no expiry set so the caller can render nothing
 * instead of an empty row.
 */
fun femaleGateCountdownText(expiresAt: Long, now: Long): String? {
    // A non-positive expiresAt means no expiry was set, so nothing is shown.
    if (expiresAt <= 0L) return null
    val remainingMs = expiresAt - now
    // At or past the deadline the expired text is returned.
    if (remainingMs <= 0L) {
        return "开口时限已过，会话可能已自动结束"
    }
    // Integer division floors: 1.5 h left (5,400,000 ms) gives 1 hour, while 30 minutes (1,800,000
    // ms) gives 0 and falls to the under-one-hour text.
    val hours = remainingMs / (60L * 60L * 1000L)
    return if (hours > 0L) {
        "剩余约 $hours 小时，超时未开口将自动结束"
    } else {
        "剩余不足 1 小时，超时未开口将自动结束"
    }
}

/**
 * 单会话聊天。
 */
class ChatViewModel(
    private val repo: ImRepository,
    savedStateHandle: SavedStateHandle,
    authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    private val chatBackgroundStore: ChatBackgroundStore,
    private val chatMuteStore: ChatMuteStore,
    private val activeChatStore: ActiveChatStore,
) : ViewModel() {

    /**
     * Throws IllegalStateException if the navigation arguments lack conversationId.
     */
    val conversationId: String = checkNotNull(savedStateHandle.get<String>("conversationId"))

    /** 本端当前性别。 */
    val gender: StateFlow<Gender?> = authRepository.gender

    private val appStatus: String? = savedStateHandle["appStatus"]
    /**
     * Missing optional arguments default to no expiry and not female; a missing appStatus keeps
     * both gate states off.
     */
    private val appExpiresAt: Long = savedStateHandle["appExpiresAt"] ?: 0L
    private val isFemale: Boolean = savedStateHandle["female"] ?: false

    /**
     * True only for an ACCEPTED application on the female side, and switched off once the first
     * message sent under the banner is acknowledged without error.
     */
    private val _femaleGateBanner = MutableStateFlow(appStatus == "ACCEPTED" && isFemale)
    val femaleGateBanner: StateFlow<Boolean> = _femaleGateBanner.asStateFlow()
    /** 女性 ACCEPTED 倒计时文案，创建时计算一次。 */
    val gateCountdownText: String? = if (_femaleGateBanner.value) femaleGateCountdownText(appExpiresAt, epochMillis()) else null

    /** 男性 ACCEPTED：可聊等待态（不阻断发送）。 */
    val maleGateWaiting: Boolean = appStatus == "ACCEPTED" && !isFemale

    /** 已落地消息（按 messageId 升序）。 */
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    /**
     * Kept sorted by id in String order with no duplicate ids; history replaces it and live
     * messages are merged in.
     */
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _selfId = MutableStateFlow<String?>(null)
    val selfId: StateFlow<String?> = _selfId.asStateFlow()

    /** 对端最近一次上报的已读水位 messageId，null 表示对端尚未读过任何消息。 */
    private val _peerLastReadId = MutableStateFlow<String?>(null)
    /**
     * Moves only to larger ids in String order, so a late, older receipt never moves it back.
     */
    val peerLastReadId: StateFlow<String?> = _peerLastReadId.asStateFlow()

    /**
     * With no collector an emission is dropped; with a collector up to four toasts buffer before
     * tryEmit returns false and discards the text.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    private val _imageSending = MutableStateFlow(false)
    val imageSending: StateFlow<Boolean> = _imageSending.asStateFlow()

    private val _peer = MutableStateFlow<ConversationItem?>(null)
    val peer: StateFlow<ConversationItem?> = _peer.asStateFlow()

    /** 当前账号头像 URL。 */
    private val _selfAvatarUrl = MutableStateFlow<String?>(null)
    val selfAvatarUrl: StateFlow<String?> = _selfAvatarUrl.asStateFlow()

    /** 当前账号昵称。 */
    private val _selfNickname = MutableStateFlow<String?>(null)
    val selfNickname: StateFlow<String?> = _selfNickname.asStateFlow()

    /** 「置顶聊天」开关。 */
    private val _pinned = MutableStateFlow(false)
    val pinned: StateFlow<Boolean> = _pinned.asStateFlow()

    /** 当前会话聊天背景 id（从 [ChatBackgroundStore] 加载）。 */
    private val _chatBackground = MutableStateFlow<String?>(null)
    val chatBackground: StateFlow<String?> = _chatBackground.asStateFlow()

    /** 「免打扰聊天」开关（本地 [ChatMuteStore] 持久化，并同步到服务端）。 */
    private val _muted = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = _muted.asStateFlow()

    /**
     * Client id of the first message sent while the banner was up; set at most once per ViewModel
     * and matched against acks.
     */
    private var femaleFirstSentClientMsgId: String? = null

    init {
        // Each launch runs independently, so these loads finish in any order and each field
        // updates as soon as its load does.
        viewModelScope.launch { repo.connectSocket() }
        viewModelScope.launch { _muted.value = chatMuteStore.isMuted(conversationId) }
        viewModelScope.launch { _selfId.value = repo.currentUserId() }

        // 拉一次会话列表，填充对方信息与置顶状态。
        viewModelScope.launch {
            // On failure nothing changes; if the list lacks this conversation, peer becomes null
            // and pinned keeps its default false.
            repo.conversations().onSuccess { list ->
                val item = list.firstOrNull { it.id == conversationId }
                _peer.value = item
                if (item != null) {
                    _pinned.value = item.pinned
                }
            }
        }
        viewModelScope.launch { _chatBackground.value = chatBackgroundStore.background(conversationId) }
        viewModelScope.launch {
            profileRepository.me().onSuccess {
                _selfAvatarUrl.value = it.avatarUrl
                _selfNickname.value = it.nickname
            }
        }

        loadHistory()

        viewModelScope.launch {
            repo.received().collect { msg ->
                if (msg.conversationId == conversationId) {
                    // An unknown type string falls back to TEXT instead of throwing.
                    val domain = runCatching { com.rensavan.feature.im.data.model.MessageType.valueOf(msg.type) }
                        .getOrDefault(com.rensavan.feature.im.data.model.MessageType.TEXT)
                    val chat = ChatMessage(
                        id = msg.messageId,
                        conversationId = msg.conversationId,
                        senderId = msg.senderId,
                        type = domain,
                        body = msg.body,
                        isRecalled = msg.isRecalled,
                        card = msg.card,
                        createdAt = msg.createdAt,
                        posterUrl = msg.posterUrl,
                    )
                    // distinctBy keeps the first occurrence, so a message already in the list wins
                    // over a repeated delivery; the result is re-sorted by id.
                    _messages.update { current -> (current + chat).distinctBy { it.id }.sortedBy { it.id } }
                    // 收到新消息后上报最新已读。
                    markReadLatest()
                }
            }
        }
        viewModelScope.launch {
            repo.recalls().collect { evt ->
                if (evt.conversationId == conversationId) {
                    _messages.update { current ->
                        current.map {
                            // Only the matching message is flagged; an id not in the list leaves
                            // it unchanged.
                            if (it.id == evt.messageId) it.copy(isRecalled = true) else it
                        }
                    }
                }
            }
        }
        viewModelScope.launch {
            // Acks are not filtered by conversation: any error ack shows a toast, with the text
            // chosen from its code by errorText.
            repo.acks().collect { ack ->
                if (ack.status == "error") {
                    _toast.tryEmit(errorText(ack.code))
                } else if (_femaleGateBanner.value && ack.clientMsgId == femaleFirstSentClientMsgId) {
                    // Only the remembered first message's ack hides the banner; acks for later
                    // messages leave it.
                    _femaleGateBanner.value = false
                }
            }
        }
        viewModelScope.launch {
            repo.readReceipts().collect { r ->
                if (r.conversationId == conversationId) {
                    // The first receipt always sets the value; after that the larger id in String
                    // order is kept.
                    _peerLastReadId.update { current ->
                        if (current == null || r.lastReadMessageId > current) {
                            r.lastReadMessageId
                        } else {
                            current
                        }
                    }
                }
            }
        }
    }

    fun send(body: String) {
        // Blank bodies and bodies over 2000 characters are dropped silently; exactly 2000 is sent.
        if (body.isBlank() || body.length > 2000) return
        val clientMsgId = newClientMsgId()
        // Only the first send while the banner is up is recorded; onMediaUploaded and sendLocation
        // follow the same rule.
        if (_femaleGateBanner.value && femaleFirstSentClientMsgId == null) {
            femaleFirstSentClientMsgId = clientMsgId
        }
        repo.sendText(conversationId, body, clientMsgId)
    }

    fun togglePin(): Job =
        viewModelScope.launch {
            // The flag flips before the repository call so the switch updates at once; the toast
            // follows after that call returns.
            val next = !_pinned.value
            _pinned.value = next
            repo.pinConversation(conversationId, next)
            _toast.tryEmit(if (next) "已置顶聊天" else "已取消置顶")
        }

    fun setChatBackground(backgroundId: String?): Job =
        viewModelScope.launch {
            // Persists first, then publishes, so the flow only shows a background after
            // setBackground has returned.
            chatBackgroundStore.setBackground(conversationId, backgroundId)
            _chatBackground.value = backgroundId
        }

    fun toggleMute(): Job =
        viewModelScope.launch {
            val next = !_muted.value
            // Local flag and store change before the server call; if the server call fails, the
            // local setting stays and only a toast reports it.
            _muted.value = next
            chatMuteStore.setMuted(conversationId, next)
            repo.setMuted(conversationId, next).onFailure {
                    _toast.tryEmit("免打扰设置未同步到服务端，稍后重试")
                }
        }

    /**
     * Records this conversation as the one on screen in ActiveChatStore.
     */
    fun markActive() { activeChatStore.set(conversationId) }
    /**
     * Called by the chat screen's disposable effect when the screen leaves composition.
     */
    fun markInactive() { activeChatStore.clear(conversationId) }

    /** 媒体上传完成后发送对应类型的消息。 */
    fun onMediaUploaded(media: UploadedMedia) {
        val clientMsgId = newClientMsgId()
        if (_femaleGateBanner.value && femaleFirstSentClientMsgId == null) {
            femaleFirstSentClientMsgId = clientMsgId
        }
        repo.sendMediaMessage(
            conversationId,
            media.type,
            media.url,
            clientMsgId,
            posterUrl = media.posterUrl,
        )
    }

    /** 设置媒体发送中状态。 */
    fun setMediaSending(v: Boolean) {
        _imageSending.value = v
    }

    /** 发送一条位置消息。 */
    fun sendLocation(lat: Double, lng: Double, name: String) {
        val clientMsgId = newClientMsgId()
        if (_femaleGateBanner.value && femaleFirstSentClientMsgId == null) {
            femaleFirstSentClientMsgId = clientMsgId
        }
        repo.sendLocation(conversationId, lat, lng, name, clientMsgId)
    }

    /** 把当前最新一条消息上报为已读。 */
    private fun markReadLatest() {
        // Reports the last id after sorting, the highest in String order, not necessarily the
        // message just received; an empty list reports nothing.
        val latest = _messages.value.lastOrNull() ?: return
        repo.markReadWs(conversationId, latest.id)
    }

    private fun loadHistory(): Job =
        viewModelScope.launch {
            // On failure the toast uses the SbErrorException error message when present, else a
            // generic load-failure text.
            repo.history(conversationId, null)
                .onSuccess {
                    // Replaces the whole list with the history result sorted by id, then reports
                    // the newest as read.
                    _messages.value = it.sortedBy { m -> m.id }
                    markReadLatest()
                }
                .onFailure { _toast.tryEmit((it as? SbErrorException)?.error?.message ?: "加载失败") }
        }

    /**
     * Maps known server error codes to user text; null or unknown codes get the generic
     * send-failure text.
     */
    private fun errorText(code: String?): String = when (code) {
        "MATCH_APPLY_NOT_ACTIVE" -> "对方接受后由 TA 先开口，请耐心等待"
        "IM_BLOCKED" -> "对方已限制消息"
        "RATE_LIMITED" -> "发送太频繁，请稍后再试"
        "IM_MESSAGE_TOO_LONG" -> "消息过长"
        "IM_CONTENT_VIOLATION" -> "消息含违规内容，无法发送"
        else -> "发送失败"
    }

    companion object {
        /**
         * A new random UUID string for each outgoing message, later compared with ack client ids.
         */
        private fun newClientMsgId(): String = Uuid.random().toString()
    }
}

/*
 * Runs one group's detail screen, holding topics, the selected topic and a message timeline in a
 * single state flow, and reporting failures through a toast flow. The timeline is fed three ways:
 * paged HTTP loads through the repository, socket events collected from init, and local sends
 * shown at once as pending entries. A pending entry is keyed by a random client id, and its ack
 * later either turns it into a real message or removes it with a toast. The list stays oldest
 * first: live and pending messages are appended at the end, and older pages are prepended.
 */
package com.rensavan.feature.group.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.platform.epochMillis
import com.rensavan.core.socket.SocketEvent
import com.rensavan.feature.common.ui.encodeLocation
import com.rensavan.feature.group.api.dto.GroupMessageItemDto
import com.rensavan.feature.group.api.dto.GroupTopicItemDto
import com.rensavan.feature.group.data.GroupRepository
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 群详情 ViewModel。
 *
 * - 话题：拉话题列表 + 热门/最新切换 + 刷新；
 * - 消息：currentTopicId 非空时只看该话题的消息，为 null 时看全部讨论；上滑按游标分页补历史。
 *
 * 发送：生成 clientMsgId → 推 pending 上列表 → 经 WS 发送；ack 回填（成功→置 real id；失败→移除+浮 toast）。
 *
 * UI 状态集中在 [GroupDetailUiState]，靠 [MutableStateFlow.update] 原子更新。
 */
class GroupDetailViewModel(
    private val repo: GroupRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the navigation argument is missing, so the
     * ViewModel cannot be built without a group.
     */
    val groupId: String = checkNotNull(savedStateHandle["groupId"])

    /**
     * Every write goes through update, so coroutines and socket handlers that change the state at
     * the same time do not overwrite each other.
     */
    private val _ui = MutableStateFlow(GroupDetailUiState())
    val ui: StateFlow<GroupDetailUiState> = _ui.asStateFlow()

    // 失败 / 限频浮 toast（扇出不 replay，冷收集不补发）。
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * A tryEmit succeeds while the 8-slot buffer has room, and with replay 0 any toast emitted
     * while nothing collects is lost.
     */
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    init {
        // Fetching selfUid comes before connecting the socket, but loadMessages below runs in
        // parallel and does not wait for it.
        viewModelScope.launch {
            // Until this has run, sends stamp pending messages with an empty uid.
            _ui.update { it.copy(selfUid = repo.currentUserId()) }
            // 拿到当前用户后连 WS
            repo.connectSocket()
        }
        // 默认进房间直接显示全部讨论
        loadMessages()

        // 收 GroupMessageReceived → 匹配当前群 + 当前视图（全部讨论 vs 某话题）则 dedup 追加
        viewModelScope.launch { repo.groupReceived().collect { onReceived(it) } }
        // 收 GroupAck → 按 clientMsgId 找 pending 消息置 id 或 failed 移除
        viewModelScope.launch { repo.groupAcks().collect { onAck(it) } }
        // 收 GroupMessageRecall → 把对应消息标为已撤回
        viewModelScope.launch { repo.groupRecalls().collect { onRecall(it) } }
    }

    // ── 话题列表 ─────────────────────────────────────────────────────────

    /** 刷新话题列表 */
    fun refreshTopics() = loadTopics()

    /** 切 热门(true) / 最新(false) tab，切换后重新拉取 */
    fun selectTopicTab(hot: Boolean) {
        // Re-selecting the current tab returns early, which avoids a redundant fetch.
        if (_ui.value.hotTab == hot) return
        _ui.update { it.copy(hotTab = hot) }
        loadTopics()
    }

    private fun loadTopics() = viewModelScope.launch {
        _ui.update { it.copy(topicsLoading = true) }
        // The tab is read when the coroutine runs, so the fetch uses the tab set just before it.
        repo.listTopics(groupId, _ui.value.hotTab)
            .onSuccess { r -> _ui.update { it.copy(topics = r.topics, topicsLoading = false) } }
            .onFailure { e ->
                _ui.update { it.copy(topicsLoading = false) }
                // The server's error message is preferred, and the fixed text is used for any
                // other exception or a null message.
                _toast.tryEmit((e as? SbErrorException)?.error?.message ?: "话题加载失败")
            }
    }

    // ── 话题切换 ─────────────────────────────────────────────────────────

    /** 点击某话题 → 切进该话题拉消息 */
    fun openTopic(topic: GroupTopicItemDto) {
        // Clearing hasMoreOlder with the list blocks loadOlder until the new first page returns
        // its own hasMore.
        if (_ui.value.currentTopicId == topic.id) return  // 已在该话题则忽略
        _ui.update {
            it.copy(currentTopicId = topic.id, currentTopicTitle = topic.title,
                messages = emptyList(), hasMoreOlder = false)
        }
        loadMessages()
    }

    /** 退回全部讨论（置 null，清空后重新拉取）。已在全部讨论时不做任何事。 */
    fun backToAllMessages() {
        if (_ui.value.currentTopicId == null) return
        _ui.update {
            it.copy(currentTopicId = null, currentTopicTitle = null,
                messages = emptyList(), hasMoreOlder = false)
        }
        loadMessages()
    }

    // ── 消息层 ───────────────────────────────────────────────────────────

    /** 重载当前视图（某话题 / 全部讨论）首页；成功后用返回的 hasMore 覆盖是否还有更早消息 */
    private fun loadMessages() = viewModelScope.launch {
        _ui.update { it.copy(messagesLoading = true) }
        // The topic is read after the loading flag is set, so the fetch targets whichever view is
        // current when the coroutine starts.
        val topicId = _ui.value.currentTopicId
        repo.listMessages(groupId, topicId, null, PAGE_SIZE)
            .onSuccess { r ->
                _ui.update {
                    // The page is reversed to keep oldest first, and it replaces the whole list
                    // instead of merging into it.
                    it.copy(
                        messages = r.messages.map(::toUi).reversed(),
                        messagesLoading = false,
                        hasMoreOlder = r.hasMore,
                    )
                }
            }
            .onFailure { e ->
                _ui.update { it.copy(messagesLoading = false) }
                _toast.tryEmit((e as? SbErrorException)?.error?.message ?: "消息加载失败")
            }
    }

    /** 上滑向上分页：用最旧一条已发送消息的 id 作 cursor；hasMore 由响应的 hasMore 给。
     *  pending 消息的 id 只是 clientMsgId，不能作 cursor，这里取最旧那条 !pending，无 id 直接不加载。 */
    fun loadOlder() {
        val snap = _ui.value
        // This skips the call while any load is running or the server has said there is nothing
        // older.
        if (snap.loadingOlder || snap.messagesLoading || !snap.hasMoreOlder) return
        // Pending entries carry a client id, so the first non-pending entry is the cursor. For
        // [A(id=a1), P(pending)], the cursor is a1. If every entry is pending, nothing loads.
        val oldestReal = snap.messages.firstOrNull { !it.pending } ?: return
        val cursor = oldestReal.id ?: return

        viewModelScope.launch {
            _ui.update { it.copy(loadingOlder = true) }
            // The topic comes from the snapshot taken when the call was made, not from the state
            // at the time the response arrives.
            val topicId = snap.currentTopicId
            repo.listMessages(groupId, topicId, cursor, PAGE_SIZE)
                .onSuccess { r ->
                    _ui.update {
                        val older = r.messages.map(::toUi).reversed()
                        // distinctBy keeps the first occurrence, so on overlap the copy from the
                        // older page wins. For older [x,y] and existing [y,z], the result is
                        // [x,y,z] with y taken from the older page.
                        val merged = (older + it.messages).distinctBy { it.id }
                        it.copy(messages = merged, hasMoreOlder = r.hasMore, loadingOlder = false)
                    }
                }
                .onFailure { e ->
                    _ui.update { it.copy(loadingOlder = false) }
                    _toast.tryEmit((e as? SbErrorException)?.error?.message ?: "加载失败")
                }
        }
    }

    // ── 发送（WS） ───────────────────────────────────────────────────────

    /** 文本发送 → 生成 clientMsgId → 推 pending 上列表 → WS sendText。
     *  骨架 [sendImage]/[sendVideo]/[sendLocation] 同结构（clientMsgId 去重 + pending → ack 置 id / 移除）。 */
    fun send(content: String) {
        // Blank text, or text longer than 2000 UTF-16 chars, is dropped silently. Text of 2001
        // chars is rejected.
        if (content.isBlank() || content.length > MAX_CONTENT_LENGTH) return
        val snap = _ui.value
        // The client id doubles as the list id, so id lookups work before the ack. The pending
        // flag keeps this id out of the paging cursor.
        val clientMsgId = Uuid.random().toString()
        val pendingMsg = GroupUiMessage(
            id = clientMsgId,
            clientMsgId = clientMsgId,
            topicId = snap.currentTopicId,
            uid = snap.selfUid ?: "",
            type = "TEXT",
            content = content,
            createdAt = epochMillis(),
            pending = true,
        )
        // The entry is appended before the socket call so it appears at once. The ack is then
        // matched to it by clientMsgId.
        _ui.update { it.copy(messages = it.messages + pendingMsg) }
        repo.sendTextWs(groupId, snap.currentTopicId, content, clientMsgId)
    }

    /** 图片发送 → pending + sendImageWs。 */
    fun sendImage(url: String) {
        // The image branch checks only for a blank URL.
        if (url.isBlank()) return
        val snap = _ui.value
        val clientMsgId = Uuid.random().toString()
        val pendingMsg = GroupUiMessage(
            id = clientMsgId,
            clientMsgId = clientMsgId,
            topicId = snap.currentTopicId,
            uid = snap.selfUid ?: "",
            type = "IMAGE",
            content = url,
            createdAt = epochMillis(),
            pending = true,
        )
        _ui.update { it.copy(messages = it.messages + pendingMsg) }
        repo.sendImageWs(groupId, snap.currentTopicId, url, clientMsgId)
    }

    /** 视频发送 → pending（poster 放在 mediaUrl）+ sendVideoWs。 */
    fun sendVideo(url: String, poster: String) {
        // A video is sent only when both the URL and the poster are non-blank. The poster is kept
        // in mediaUrl for display.
        if (url.isBlank() || poster.isBlank()) return
        val snap = _ui.value
        val clientMsgId = Uuid.random().toString()
        val pendingMsg = GroupUiMessage(
            id = clientMsgId,
            clientMsgId = clientMsgId,
            topicId = snap.currentTopicId,
            uid = snap.selfUid ?: "",
            type = "VIDEO",
            content = url,
            mediaUrl = poster,
            createdAt = epochMillis(),
            pending = true,
        )
        _ui.update { it.copy(messages = it.messages + pendingMsg) }
        repo.sendVideoWs(groupId, snap.currentTopicId, url, poster, clientMsgId)
    }

    /** 位置发送 → encodeLocation 编码 → pending + sendLocationWs(结构化参数)。 */
    fun sendLocation(lat: Double, lng: Double, name: String) {
        val snap = _ui.value
        val clientMsgId = Uuid.random().toString()
        // The encoded string is used only for the local pending entry. The socket call gets lat,
        // lng and name as separate values.
        val encodedContent = encodeLocation(lat, lng, name)
        val pendingMsg = GroupUiMessage(
            id = clientMsgId,
            clientMsgId = clientMsgId,
            topicId = snap.currentTopicId,
            uid = snap.selfUid ?: "",
            type = "LOCATION",
            content = encodedContent,
            createdAt = epochMillis(),
            pending = true,
        )
        _ui.update { it.copy(messages = it.messages + pendingMsg) }
        repo.sendLocationWs(groupId, snap.currentTopicId, lat, lng, name, clientMsgId)
    }

    // ── socket 事件处理 ───────────────────────────────────────────────────

    private fun onReceived(ev: SocketEvent.GroupMessageReceived) {
        // Events for other groups are ignored because the socket flows are shared across groups.
        if (ev.groupId != groupId) return
        val snap = _ui.value
        // 全部讨论（currentTopicId=null）接收所有消息；某话题只收该话题的
        val current = snap.currentTopicId
        // With no topic open, every message in the group is shown. With a topic open, only
        // messages for that topic are shown.
        if (current != null && ev.topicId != current) return
        _ui.update {
            // This skips messages already in the list by server id. If an own message echoes back
            // before its ack, the pending copy still holds the client id and does not match, so
            // the echo is appended. The ack branch below then drops the pending copy.
            if (it.messages.any { m -> m.id == ev.messageId }) it
            else it.copy(
                messages = it.messages + GroupUiMessage(
                    id = ev.messageId,
                    topicId = ev.topicId,
                    uid = ev.uid,
                    type = ev.type,
                    content = ev.content,
                    mediaUrl = ev.mediaUrl,
                    reviewStatus = ev.reviewStatus,
                    createdAt = ev.createdAt,
                ),
            )
        }
    }

    private fun onAck(ack: SocketEvent.GroupAck) {
        // The check reads the current state outside update. Acks with no matching pending entry,
        // such as repeats, are ignored.
        val current = _ui.value.messages
        // 仅 pending 的 ack 才更新列表
        if (current.none { it.pending && it.clientMsgId == ack.clientMsgId }) return

        // Only the literal status "ok" counts as success. Any other status takes the failure
        // branch.
        if (ack.status == "ok") {
            _ui.update { s ->
                if (ack.messageId != null && s.messages.any { it.id == ack.messageId }) {
                    // The server id is already in the list because the echo arrived first, so
                    // removing the pending copy prevents a duplicate.
                    s.copy(messages = s.messages.filterNot { it.pending && it.clientMsgId == ack.clientMsgId })
                } else {
                    val updated = s.messages.map { m ->
                        if (m.pending && m.clientMsgId == ack.clientMsgId) {
                            // The entry takes the server id and time when the ack carries them,
                            // and keeps its own values when they are null. It then stops being
                            // pending, so it can serve as a paging cursor and be liked.
                            m.copy(id = ack.messageId ?: m.id, createdAt = ack.createdAt ?: m.createdAt, pending = false)
                        } else m
                    }
                    s.copy(messages = updated)
                }
            }
        } else {
            // On failure the optimistic entry is removed, and a toast is shown with text chosen
            // from the ack code.
            _ui.update { s -> s.copy(messages = s.messages.filterNot { it.pending && it.clientMsgId == ack.clientMsgId }) }
            val msg = sendErrorText(ack.code)
            _toast.tryEmit(msg)
        }
    }

    /** GroupAck 失败 code → toast 文案 */
    private fun sendErrorText(code: String?): String = when (code) {
        "IM_CONTENT_VIOLATION" -> "内容含违规信息，无法发布"
        "IM_MESSAGE_TOO_LONG" -> "消息过长"
        "RATE_LIMITED" -> "发送太频繁，请稍后再试"
        "GROUP_GENDER_DENIED" -> "成员状态待重验，请重新验证"
        "FEATURE_DISABLED" -> "功能未开放"
        // 未知码 / null → "发送失败"
        else -> "发送失败"
    }

    /** 撤回广播 → 把本群列表里对应消息标为已撤回（不弹 toast）。 */
    private fun onRecall(ev: SocketEvent.GroupMessageRecall) {
        // The message is only flagged as recalled. Its content stays in the list, and ids not in
        // the list are ignored.
        if (ev.groupId != groupId) return
        _ui.update { s ->
            s.copy(messages = s.messages.map { m ->
                if (m.id == ev.messageId) m.copy(isRecalled = true) else m
            })
        }
    }

    // ── 点赞 ─────────────────────────────────────────────────────────────

    /** 点赞 toggle：pending 或已撤回的消息直接忽略。
     *  成功 → 回填本群 messages 里该条 likeCount/liked；失败 → 浮 toast。 */
    fun toggleLike(message: GroupUiMessage) {
        // Pending messages are skipped because their id is still the client id.
        if (message.pending || message.removed) return
        viewModelScope.launch {
            // The result updates the entry whose id matches item.messageId from the response, not
            // the argument.
            repo.toggleLike(groupId, message.id)
                .onSuccess { item ->
                    _ui.update { s ->
                        s.copy(messages = s.messages.map { m ->
                            if (m.id == item.messageId) m.copy(likeCount = item.likeCount, liked = item.liked) else m
                        })
                    }
                }
                .onFailure { e -> _toast.tryEmit((e as? SbErrorException)?.error?.message ?: "操作失败，请重试") }
        }
    }

    // ── 映射 ─────────────────────────────────────────────────────────────

    private fun toUi(dto: GroupMessageItemDto) = GroupUiMessage(
        id = dto.id,
        topicId = dto.topicId,
        uid = dto.uid,
        type = dto.type,
        content = dto.content,
        mediaUrl = dto.mediaUrl,
        likeCount = dto.likeCount,
        reviewStatus = dto.reviewStatus,
        isRecalled = dto.isRecalled,
        createdAt = dto.createdAt,
    )

    /**
     * displayName returns "我" for the current user and otherwise appends the last four chars of
     * uid. takeLast returns a shorter uid whole.
     */
    companion object {
        private const val IM_MESSAGE_TOO_LONG = "IM_MESSAGE_TOO_LONG"

        // This limit is applied only to text sends.
        private const val MAX_CONTENT_LENGTH = 2000

        /** 消息分页每页条数；loadMessages（首页）与 loadOlder（上滑向上分页）共用。 */
        private const val PAGE_SIZE = 20

        /** 展示名（自己="我"，他人取 uid 后 4 位拼） */
        fun displayName(uid: String, selfUid: String?): String =
            if (selfUid != null && uid == selfUid) "我" else "运动搭子 ${uid.takeLast(4)}"
    }
}

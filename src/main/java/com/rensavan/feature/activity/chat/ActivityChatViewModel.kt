/*
 * Drives the group chat screen for one activity. It keeps a single UI state flow and a toast
 * stream, and fills the state from repository flows started in init (incoming messages, recalls,
 * send acks, member locations) and from calls such as load and loadMembers. Outgoing text, media
 * and location messages go over the socket first, each tagged with a random client id and kept in
 * a pending map. The ack collector then either drops that entry or, when the ack status is
 * "error", resends the kept content over REST. Location sharing runs as a repeating job that is
 * cancelled on toggle-off, on a FINISHED detail and when the ViewModel is cleared.
 */
package com.rensavan.feature.activity.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.activityread.ActivityReadStore
import com.rensavan.core.data.chat.ChatPinStore
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.common.ui.encodeLocation
import com.rensavan.feature.im.media.UploadedMedia
import com.rensavan.feature.safety.location.LocationProvider
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 群聊 VM。发送消息用 kotlin.uuid.Uuid 生成 clientMsgId。
 */
class ActivityChatViewModel(
    private val repo: ActivityRepository,
    val activityId: String,
    private val locationProvider: LocationProvider,
    private val readStore: ActivityReadStore,
    private val pinStore: ChatPinStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(ActivityChatUiState())
    val ui: StateFlow<ActivityChatUiState> = _ui.asStateFlow()
    /**
     * Every emit uses tryEmit, which never suspends. There is no replay, so a toast emitted with
     * no collector is lost, and one emitted while four are still waiting for a slow collector is
     * dropped.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    // clientMsgId -> 待确认内容：WS ack 报错时改走 REST 重发
    private val pendingSent = mutableMapOf<String, String>()
    /**
     * Uses the same clientMsgId keys as pendingSent. Each send method writes to only one of the
     * three maps, so a given id sits in exactly one of them.
     */
    private val pendingMedia = mutableMapOf<String, UploadedMedia>()
    /**
     * Holds the already encoded location string, so the REST fallback can send it without encoding
     * it again.
     */
    private val pendingLocation = mutableMapOf<String, String>() // content=encodedLocation

    /**
     * Holds at most one sharing loop, because toggleLocationSharing cancels any previous job
     * before it launches a new one.
     */
    private var locationSharingJob: Job? = null
    private var loadedOnce = false

    init {
        viewModelScope.launch {
            while (true) {
                val current = _ui.value
                val nextUserId = repo.currentUserId()
                // compareAndSet writes only if the state has not changed since it was read. If
                // another update got in first, the loop reads again and retries, so selfId is
                // never written onto a stale copy.
                if (_ui.compareAndSet(current, current.copy(selfId = nextUserId))) break
            }
        }
        // Records when this chat was opened. This runs on its own and does not touch the UI state.
        viewModelScope.launch { readStore.markOpened(activityId, epochMillis()) }

        viewModelScope.launch {
            while (true) {
                val current = _ui.value
                val pinned = pinStore.isPinned(activityId)
                // Same retry pattern as selfId, so the stored pin flag is merged into the latest
                // state.
                if (_ui.compareAndSet(current, current.copy(pinned = pinned))) break
            }
        }

        // 收到群聊消息（WS）
        viewModelScope.launch {
            repo.messageReceived(activityId).collect { msg ->
                val dto = ActivityMessageItemDto(
                    id = msg.messageId,
                    uid = msg.uid,
                    type = msg.type,
                    content = msg.content,
                    mediaUrl = msg.mediaUrl,
                    posterUrl = msg.posterUrl,
                    reviewStatus = msg.reviewStatus,
                    isRecalled = false,
                    createdAt = msg.createdAt,
                    avatarUrl = msg.avatarUrl,
                    nickname = msg.nickname,
                    card = msg.card,
                )
                // Incoming messages are appended, then de-duplicated by id, then sorted by id.
                // distinctBy keeps the first occurrence, so a message already in the list under
                // the same id keeps its existing entry.
                _ui.update { s -> s.copy(messages = (s.messages + dto).distinctBy { it.id }.sortedBy { it.id }) }
            }
        }

        // 撤回同步
        viewModelScope.launch {
            // A recall marks the matching message recalled and empties its content. An id that is
            // not in the list leaves the messages unchanged.
            repo.messageRecall(activityId).collect { ev ->
                _ui.update { s ->
                    s.copy(messages = s.messages.map { m ->
                        if (m.id == ev.messageId) m.copy(isRecalled = true, content = "") else m
                    })
                }
            }
        }

        // ack：error 时改走 REST 重发，否则清掉待确认记录
        viewModelScope.launch {
            repo.acks().collect { ack ->
                if (ack.status == "error") {
                    // All three removes run, so no stale entry is left behind. The when below
                    // resends through whichever map actually held the id.
                    val text = pendingSent.remove(ack.clientMsgId)
                    val media = pendingMedia.remove(ack.clientMsgId)
                    val location = pendingLocation.remove(ack.clientMsgId)
                    when {
                        text != null -> sendViaRest(text)
                        media != null -> sendMediaViaRest(media)
                        location != null -> sendLocationViaRest(location)
                    }
                } else {
                    // Any other status only clears the pending entry. An ack for an unknown id
                    // changes nothing.
                    pendingSent.remove(ack.clientMsgId)
                    pendingMedia.remove(ack.clientMsgId)
                    pendingLocation.remove(ack.clientMsgId)
                }
            }
        }

        // 队友实时位置
        viewModelScope.launch {
            // The map is keyed by uid, so each member's newest update replaces the previous one.
            repo.locationUpdates(activityId).collect { loc ->
                _ui.update { s ->
                    s.copy(memberLocations = s.memberLocations + (loc.uid to loc))
                }
            }
        }
    }

    /**
     * 先连 socket，再分别拉消息和详情。
     * 群消息和详情相互独立（消息失败不影响详情刷新）。
     */
    fun load(): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true) }
        // The socket is connected before any fetch, so WS messages and acks can arrive while the
        // first page loads.
        repo.connectSocket()
        // 消息只在首次 load 时拉取
        if (!loadedOnce) {
            // The flag is set before the request, so later calls to load skip the message fetch
            // even if this one fails.
            loadedOnce = true
            // The first page (null cursor) replaces the whole message list and is sorted by id,
            // the same as the WS merge.
            repo.messages(activityId, null).onSuccess { page ->
                _ui.update { it.copy(loading = false, messages = page.items.sortedBy { m -> m.id }) }
            }.onFailure { t ->
                _ui.update { it.copy(loading = false) }
                // Shows the server error message when the failure is an SbErrorException,
                // otherwise a fixed fallback text.
                _toast.tryEmit((t as? SbErrorException)?.error?.message ?: "加载失败")
            }
        } else {
            _ui.update { it.copy(loading = false) }
        }
        // 不管消息是否重拉，详情都刷新一次
        repo.detail(activityId).onSuccess { detail ->
            val a = detail.activity
            _ui.update {
                it.copy(
                    activityStatus = a.status,
                    leaderUid = a.leaderUid,
                    activityTitle = a.title,
                    announcement = a.announcement,
                )
            }
            // A finished activity ends sharing and clears member locations. A failed detail
            // request changes nothing and shows no toast.
            if (a.status == "FINISHED") stopLocationSharing()
        }
    }

    /** 置顶 / 取消置顶：写入 pinStore 并更新 UI */
    fun togglePin(): Job = viewModelScope.launch {
        val next = !_ui.value.pinned
        // The store is written before the UI flag, so the UI flips only after setPinned returns.
        pinStore.setPinned(activityId, next)
        _ui.update { it.copy(pinned = next) }
        _toast.tryEmit(if (next) "已置顶聊天" else "已取消置顶")
    }

    /** 拉群成员列表 */
    fun loadMembers(): Job = viewModelScope.launch {
        _ui.update { it.copy(membersLoading = true) }
        repo.members(activityId)
            .onSuccess { resp -> _ui.update { it.copy(members = resp.members, membersLoading = false) } }
            .onFailure { t ->
                _ui.update { it.copy(membersLoading = false) }
                _toast.tryEmit((t as? SbErrorException)?.error?.message ?: "群成员加载失败")
            }
    }

    /** 队长编辑群公告：成功后更新公告并回调 onDone */
    fun updateAnnouncement(text: String?, onDone: () -> Unit = {}): Job = viewModelScope.launch {
        repo.updateAnnouncement(activityId, text)
            .onSuccess { updated ->
                _ui.update { it.copy(announcement = updated.announcement) }
                _toast.tryEmit("群公告已更新")
                onDone()
            }
    }

    fun toggleLocationSharing() {
        // Outside ONGOING the toggle does nothing, so sharing can only be started or stopped while
        // the activity runs.
        if (_ui.value.activityStatus != "ONGOING") return
        val next = !_ui.value.locationSharingEnabled
        _ui.update { it.copy(locationSharingEnabled = next) }
        if (next) {
            locationSharingJob?.cancel()
            locationSharingJob = viewModelScope.launch {
                while (true) {
                    // If reading the position fails, that round sends nothing but still waits the
                    // full interval before trying again.
                    locationProvider.getCurrentLatLng().onSuccess { latLng ->
                        repo.shareLocation(activityId, latLng.lat, latLng.lng)
                    }
                    delay(LOCATION_SHARE_INTERVAL_MS)
                }
            }
        } else {
            stopLocationSharing()
        }
    }

    private fun stopLocationSharing() {
        locationSharingJob?.cancel()
        locationSharingJob = null
        // Turning sharing off also empties teammates' locations, so old markers are not kept on
        // screen.
        _ui.update { it.copy(locationSharingEnabled = false, memberLocations = emptyMap()) }
    }

    override fun onCleared() {
        super.onCleared()
        locationSharingJob?.cancel()
    }

    fun send(text: String) {
        // Blank text and text longer than 2000 characters are dropped without any feedback.
        if (text.isBlank() || text.length > 2000) return
        // The random id is what the ack echoes back, and it links the ack to the pending content.
        val clientMsgId = Uuid.random().toString()
        pendingSent[clientMsgId] = text
        repo.sendViaSocket(activityId, text, clientMsgId)
        // ack 报错时自动改走 REST
    }

    private fun sendViaRest(content: String) = viewModelScope.launch {
        repo.sendMessage(activityId, content).onFailure { t ->
            _toast.tryEmit((t as? SbErrorException)?.error?.message ?: "发送失败")
        }
    }

    fun sendMedia(media: UploadedMedia) {
        val clientMsgId = Uuid.random().toString()
        pendingMedia[clientMsgId] = media
        // The media URL is sent as the content and the poster URL as mediaUrl. The REST fallback
        // below uses the same mapping.
        repo.sendViaSocket(activityId, media.url, clientMsgId, type = media.type, mediaUrl = media.posterUrl)
    }

    private fun sendMediaViaRest(media: UploadedMedia) = viewModelScope.launch {
        repo.sendMessage(activityId, media.url, type = media.type, mediaUrl = media.posterUrl).onFailure { t ->
            _toast.tryEmit((t as? SbErrorException)?.error?.message ?: "发送失败")
        }
    }

    /** 发送位置消息，ack 报错时改走 REST（和 text/media 一致） */
    fun sendLocation(lat: Double, lng: Double, name: String) {
        val content = encodeLocation(lat, lng, name)
        val clientMsgId = Uuid.random().toString()
        pendingLocation[clientMsgId] = content
        // The socket call takes raw coordinates, while the pending map keeps the encoded string
        // for the REST resend.
        repo.sendLocation(activityId, lat, lng, name, clientMsgId)
    }

    private fun sendLocationViaRest(content: String) = viewModelScope.launch {
        // The REST resend posts the encoded string as a message of type "LOCATION".
        repo.sendMessage(activityId, content, type = "LOCATION").onFailure { t ->
            _toast.tryEmit((t as? SbErrorException)?.error?.message ?: "发送失败")
        }
    }

    companion object {
        /**
         * Time between location posts: 12 000 ms, or 12 seconds.
         */
        const val LOCATION_SHARE_INTERVAL_MS = 12_000L
    }
}

/*
 * Gives the chat screens one entry point to instant messaging: a socket client carries live events
 * and outgoing messages, and a REST remote handles the conversation list, pin, mute, delete,
 * history and mark-read. Every REST call returns a Result; a failure goes to mapThrowable inside
 * recoverCatching, and if the final failure is an SbErrorException its code and message go to
 * DiagRecorder. The socket connects only when the token store holds an access token. The
 * conversationsChanged signal is emitted only by markReadWs.
 */
package com.rensavan.feature.im.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.socket.SocketClient
import com.rensavan.core.socket.SocketEvent
import com.rensavan.core.socket.SocketState
import com.rensavan.feature.common.ui.encodeLocation
import com.rensavan.feature.im.api.ImRemote
import com.rensavan.feature.im.api.dto.MarkReadRequest
import com.rensavan.feature.im.api.dto.MessageDto
import com.rensavan.feature.im.data.model.ChatMessage
import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.im.data.model.MessageType
import kotlin.io.encoding.Base64
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

open class ImRepository(
    private val remote: ImRemote,
    private val socket: SocketClient,
    private val tokenStore: TokenStore,
    private val socketUrl: String,
) {

    /**
     * A getter, so each read returns the socket client's own flow rather than a copy held here.
     */
    open val connectionState: StateFlow<SocketState> get() = socket.connectionState

    /** 会话列表刷新信号，不携带任何数据。 */
    private val _conversationsChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    /**
     * The extra buffer of 16 lets tryEmit succeed without suspending while collectors are slow;
     * with no collector and no replay, a signal is simply lost.
     */
    val conversationsChanged: Flow<Unit> get() = _conversationsChanged.asSharedFlow()

    /**
     * Each of these streams asks the socket to filter its events by class, so each call returns
     * its own subscription.
     */
    open fun received(): Flow<SocketEvent.MessageReceived> = socket.subscribe(SocketEvent.MessageReceived::class)
    fun acks(): Flow<SocketEvent.MessageAck> = socket.subscribe(SocketEvent.MessageAck::class)
    open fun readReceipts(): Flow<SocketEvent.ReadReceipt> = socket.subscribe(SocketEvent.ReadReceipt::class)
    fun recalls(): Flow<SocketEvent.MessageRecall> = socket.subscribe(SocketEvent.MessageRecall::class)
    open fun inviteEvents(): Flow<SocketEvent.InviteEvent> = socket.subscribe(SocketEvent.InviteEvent::class)

    /**
     * Without a token this returns silently and no connection is attempted. trimEnd removes every
     * trailing slash, so a socketUrl of "api//" still yields "api/ws/im".
     */
    open suspend fun connectSocket() {
        val token = tokenStore.accessToken() ?: return
        socket.connect(token, "${socketUrl.trimEnd('/')}/ws/im")
    }

    fun disconnectSocket() = socket.disconnect()

    /**
     * reconnectNow runs even when connectSocket returned early for lack of a token.
     */
    suspend fun connectSocketNow() {
        connectSocket()
        socket.reconnectNow()
    }

    /**
     * The type is sent as a literal string, and the body carries either the text or the image URL.
     */
    fun sendText(conversationId: String, body: String, clientMsgId: String) =
        socket.emit(SocketEvent.MessageSend(conversationId, "TEXT", body, clientMsgId))

    fun sendImage(conversationId: String, imageUrl: String, clientMsgId: String) =
        socket.emit(SocketEvent.MessageSend(conversationId, "IMAGE", imageUrl, clientMsgId))

    /** 媒体消息：URL 作 body，posterUrl 为可选附加字段。 */
    fun sendMediaMessage(
        conversationId: String,
        type: String,
        url: String,
        clientMsgId: String,
        posterUrl: String? = null,
    ) = socket.emit(SocketEvent.MessageSend(conversationId, type, url, clientMsgId, posterUrl))

    /**
     * The coordinates and place name are packed into the message body by encodeLocation, not sent
     * as separate fields.
     */
    fun sendLocation(conversationId: String, lat: Double, lng: Double, name: String, clientMsgId: String) =
        socket.emit(
            SocketEvent.MessageSend(
                conversationId,
                "LOCATION",
                encodeLocation(lat, lng, name),
                clientMsgId,
            ),
        )

    /**
     * The read event is emitted first and the refresh signal second. The result of tryEmit is
     * ignored, so if the buffer is full the signal is dropped.
     */
    fun markReadWs(conversationId: String, lastReadMessageId: String) {
        socket.emit(SocketEvent.MessageRead(conversationId, lastReadMessageId))
        // 通知会话列表刷新
        _conversationsChanged.tryEmit(Unit)
    }

    /**
     * Emits a restore event carrying lastSyncAt over the socket.
     */
    fun restore(lastSyncAt: Long) = socket.emit(SocketEvent.SessionRestore(lastSyncAt))

    /**
     * Flattens each conversation's nested peer fields into one ConversationItem.
     */
    open suspend fun conversations(): Result<List<ConversationItem>> = runCatching {
        remote.conversations().conversations.map { c ->
            ConversationItem(
                id = c.id, peerUserId = c.peer.userId, peerNickname = c.peer.nickname,
                lastMessageAt = c.lastMessageAt, lastMessagePreview = c.lastMessagePreview, unreadCount = c.unreadCount,
                peerAvatarUrl = c.peer.avatarUrl, pinned = c.pinned,
                official = c.official, muted = c.muted,
            )
        }
    }.recoverCatching { mapThrowable(it) }
        .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * The explicit Unit type argument makes the Result a Result<Unit>, whatever remote.pin
     * returns.
     */
    open suspend fun pinConversation(conversationId: String, pinned: Boolean): Result<Unit> =
        runCatching<Unit> { remote.pin(conversationId, pinned) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    open suspend fun setMuted(conversationId: String, muted: Boolean): Result<Unit> =
        runCatching<Unit> { remote.setMuted(conversationId, muted) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    open suspend fun deleteConversation(conversationId: String): Result<Unit> =
        runCatching<Unit> { remote.delete(conversationId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * before is passed to the remote unchanged, and each message is converted with toModel.
     */
    suspend fun history(conversationId: String, before: String?): Result<List<ChatMessage>> = runCatching {
        remote.history(conversationId, before).messages.map { it.toModel() }
    }.recoverCatching { mapThrowable(it) }
        .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    suspend fun markReadRest(conversationId: String, lastReadMessageId: String): Result<Unit> =
        runCatching<Unit> { remote.markRead(conversationId, MarkReadRequest(lastReadMessageId)) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Reads the middle, dot-separated part of the access token as URL-safe Base64 with no padding,
     * parses it as JSON and returns its "sub" field. A token with no dot, padded or bad Base64,
     * non-JSON text or a missing "sub" gives null. The token's signature is not checked here.
     */
    suspend fun currentUserId(): String? {
        val token = tokenStore.accessToken() ?: return null
        return runCatching {
            val payload = token.split(".")[1]
            val decoded = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT).decode(payload).decodeToString()
            SbJson.instance.parseToJsonElement(decoded).jsonObject["sub"]?.jsonPrimitive?.content
        }.getOrNull()
    }

    /**
     * Any type string that is not a MessageType name becomes TEXT instead of making the whole
     * history call fail.
     */
    private fun MessageDto.toModel() = ChatMessage(
        id = id, conversationId = conversationId, senderId = senderId,
        type = runCatching { MessageType.valueOf(type) }.getOrDefault(MessageType.TEXT),
        body = body, isRecalled = isRecalled, posterUrl = posterUrl, createdAt = createdAt,
        card = card,
    )
}

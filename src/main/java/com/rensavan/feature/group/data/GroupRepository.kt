/*
 * Wraps group chat for callers by combining a WebSocket path for live traffic with REST calls for
 * listings, joining, topics and likes. Socket events are exposed as typed flows from the shared
 * socket client, and outgoing messages are emitted as GroupMessageSend events. connectSocket needs
 * an access token from the token store, so socket traffic depends on a stored token. Each REST
 * method wraps the remote call in a Result, passes failures through mapThrowable, and records
 * SbErrorException failures in DiagRecorder.
 */
package com.rensavan.feature.group.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.socket.SocketClient
import com.rensavan.core.socket.SocketEvent
import com.rensavan.feature.common.ui.encodeLocation
import com.rensavan.feature.group.api.GroupRemote
import com.rensavan.feature.group.api.dto.GroupListResponse
import com.rensavan.feature.group.api.dto.GroupMessageListResponse
import com.rensavan.feature.group.api.dto.GroupMessageRequest
import com.rensavan.feature.group.api.dto.GroupMessageResponse
import com.rensavan.feature.group.api.dto.GroupTopicListResponse
import com.rensavan.feature.group.api.dto.GroupTopicRequest
import com.rensavan.feature.group.api.dto.GroupTopicResponse
import com.rensavan.feature.group.api.dto.JoinGroupRequest
import com.rensavan.feature.group.api.dto.JoinGroupResponse
import com.rensavan.feature.group.api.dto.LikeResponse
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * socketUrl is a base address that connectSocket joins with the fixed "/ws/im" path.
 */
class GroupRepository(
    private val remote: GroupRemote,
    private val socket: SocketClient,
    private val tokenStore: TokenStore,
    private val socketUrl: String,
) {
    /**
     * Each of the three event flows filters the single socket stream by event class, so
     * subscribers see only that event type.
     */
    fun groupReceived(): Flow<SocketEvent.GroupMessageReceived> =
        socket.subscribe(SocketEvent.GroupMessageReceived::class)

    fun groupAcks(): Flow<SocketEvent.GroupAck> =
        socket.subscribe(SocketEvent.GroupAck::class)

    fun groupRecalls(): Flow<SocketEvent.GroupMessageRecall> =
        socket.subscribe(SocketEvent.GroupMessageRecall::class)

    suspend fun connectSocket() {
        // With no stored token the method returns quietly and no connection is attempted.
        val token = tokenStore.accessToken() ?: return
        // trimEnd removes every trailing slash, so a base ending in "/" or "//" still yields
        // exactly one slash before "ws/im".
        val url = socketUrl.trimEnd('/') + "/ws/im"
        socket.connect(token, url)
    }

    /**
     * The socket send methods only emit and return nothing; any confirmation has to be read from
     * groupAcks or the other flows.
     */
    fun sendTextWs(groupId: String, topicId: String?, content: String, clientMsgId: String) {
        socket.emit(
            SocketEvent.GroupMessageSend(
                groupId = groupId, type = "TEXT", content = content,
                clientMsgId = clientMsgId, topicId = topicId,
            ),
        )
    }

    /**
     * For images the URL travels in content and mediaUrl is set to null explicitly.
     */
    fun sendImageWs(groupId: String, topicId: String?, url: String, clientMsgId: String) {
        socket.emit(
            SocketEvent.GroupMessageSend(
                groupId = groupId, type = "IMAGE", content = url,
                clientMsgId = clientMsgId, topicId = topicId, mediaUrl = null,
            ),
        )
    }

    /**
     * For video the playable URL goes in content and the poster goes in mediaUrl.
     */
    fun sendVideoWs(groupId: String, topicId: String?, url: String, poster: String, clientMsgId: String) {
        socket.emit(
            SocketEvent.GroupMessageSend(
                groupId = groupId, type = "VIDEO", content = url,
                clientMsgId = clientMsgId, topicId = topicId, mediaUrl = poster,
            ),
        )
    }

    /**
     * The coordinates and name are packed into a single content string by encodeLocation.
     */
    fun sendLocationWs(groupId: String, topicId: String?, lat: Double, lng: Double, name: String, clientMsgId: String) {
        socket.emit(
            SocketEvent.GroupMessageSend(
                groupId = groupId, type = "LOCATION",
                content = encodeLocation(lat, lng, name),
                clientMsgId = clientMsgId, topicId = topicId,
            ),
        )
    }

    // Reads the "sub" claim from the access token's payload; the signature is not checked.
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun currentUserId(): String? {
        val t = tokenStore.accessToken() ?: return null
        // Any failure in the block yields null instead of an exception: a token with no dot,
        // invalid Base64, JSON that is not an object, or a "sub" that is not a primitive.
        return runCatching {
            val b = t.split(".")[1]
            // The ABSENT option rejects padding on decode, so the segment must be unpadded
            // URL-safe Base64.
            val bytes = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT).decode(b)
            SbJson.instance.parseToJsonElement(bytes.decodeToString())
                .jsonObject["sub"]?.jsonPrimitive?.content
        }.getOrNull()
    }

    /**
     * recoverCatching runs mapThrowable on the original failure, and anything it throws becomes
     * the Result's failure. onFailure then logs only SbErrorException, using its code and message,
     * and passes other failures on unlogged.
     */
    suspend fun list(city: String? = null, topicCategory: String? = null, page: Int = 1, pageSize: Int = 20): Result<GroupListResponse> =
        runCatching { remote.list(city, topicCategory, page, pageSize) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The second JoinGroupRequest field is always sent as null here.
     */
    suspend fun join(groupId: String, livenessGenderToken: String): Result<JoinGroupResponse> =
        runCatching { remote.join(groupId, JoinGroupRequest(livenessGenderToken, null)) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun sendMessageRest(groupId: String, req: GroupMessageRequest): Result<GroupMessageResponse> =
        runCatching { remote.sendMessage(groupId, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * beforeId pages backwards through messages, and null starts from the newest page.
     */
    suspend fun listMessages(groupId: String, topicId: String? = null, beforeId: String? = null, pageSize: Int = 20): Result<GroupMessageListResponse> =
        runCatching { remote.listMessages(groupId, topicId, beforeId, pageSize) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun createTopic(groupId: String, req: GroupTopicRequest): Result<GroupTopicResponse> =
        runCatching { remote.createTopic(groupId, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun listTopics(groupId: String, hot: Boolean = false, page: Int = 1, pageSize: Int = 20): Result<GroupTopicListResponse> =
        runCatching { remote.listTopics(groupId, hot, page, pageSize) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The same request both likes and unlikes a message, and the response carries the resulting
     * state.
     */
    suspend fun toggleLike(groupId: String, messageId: String): Result<LikeResponse> =
        runCatching { remote.toggleLike(groupId, messageId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
}

/*
 * Wraps the activity backend for this feature: REST calls go through ActivityRemote for listing,
 * signup, leader review, chat history, check-in, reviews and the disclaimer, and SocketClient
 * carries live chat, recalls, acks and shared locations. Every REST call runs through
 * runCatchingDiag, which turns a thrown exception into a failed Result, passes it through
 * mapThrowable, and logs SbErrorException failures to DiagRecorder. Four write calls also chain
 * emitToBus, which publishes those errors on the bus after they are logged. connectSocket opens
 * the socket with the stored access token, and the subscribe helpers narrow the shared event
 * stream to one activity id.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.socket.SocketClient
import com.rensavan.core.socket.SocketEvent
import com.rensavan.feature.activity.api.ActivityRemote
import com.rensavan.feature.activity.api.dto.ActivityChatListResponse
import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.ActivityListResponse
import com.rensavan.feature.activity.api.dto.ActivityMembersResponse
import com.rensavan.feature.activity.api.dto.ActivityMessageListResponse
import com.rensavan.feature.activity.api.dto.ActivityMessageSendRequest
import com.rensavan.feature.activity.api.dto.ActivityMessageSendResponse
import com.rensavan.feature.activity.api.dto.ActivityReviewListResponse
import com.rensavan.feature.activity.api.dto.CheckinRequest
import com.rensavan.feature.activity.api.dto.CreateActivityRequest
import com.rensavan.feature.activity.api.dto.CreateActivityResponse
import com.rensavan.feature.activity.api.dto.DisclaimerResponse
import com.rensavan.feature.activity.api.dto.LeaderApplyRequest
import com.rensavan.feature.activity.api.dto.LeaderCredentialDto
import com.rensavan.feature.activity.api.dto.MyActivitiesResponse
import com.rensavan.feature.activity.api.dto.ReviewSignupRequest
import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.activity.api.dto.SignupRequest
import com.rensavan.feature.activity.api.dto.SubmitReviewRequest
import com.rensavan.feature.common.ui.encodeLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.io.encoding.Base64

/**
 * socketUrl is the base address that connectSocket appends the IM path to. bus defaults to an
 * instance created here with its own ErrorMapper, so a caller that needs a shared bus passes one
 * in.
 */
open class ActivityRepository(
    private val remote: ActivityRemote,
    private val socket: SocketClient,
    private val tokenStore: TokenStore,
    private val socketUrl: String,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {

    /**
     * The current player's uid, read from the JWT access token `sub`. Returns null when no token
     * is stored or the token cannot be decoded.
     */
    open suspend fun currentUserId(): String? {
        // With no stored token there is no user, so the decode is skipped.
        val token = tokenStore.accessToken() ?: return null
        // Any failure below is caught and yields null instead of throwing: a token without a
        // second dot-separated segment, bad Base64, non-JSON text or a payload that is not a JSON
        // object.
        return runCatching {
            // A JWT is header.payload.signature, so index 1 is the payload; a token with no dot
            // throws IndexOutOfBoundsException here.
            val payload = token.split(".")[1]
            // JWT segments are Base64url with the '=' padding stripped; with PaddingOption.ABSENT,
            // a segment that still carries padding fails to decode and the result is null.
            val json = Base64.UrlSafe
                .withPadding(Base64.PaddingOption.ABSENT)
                .decode(payload)
                .decodeToString()
            // A missing sub gives null through the safe calls; a sub that is an object or array
            // makes jsonPrimitive throw, which also ends as null.
            SbJson.instance.parseToJsonElement(json).jsonObject["sub"]?.jsonPrimitive?.content
        }.getOrNull()
    }

    // --- 活动列表 / 详情 ---

    open suspend fun list(sportCategory: String? = null, beforeStartAt: Long? = null, fee: String? = null): Result<ActivityListResponse> =
        runCatchingDiag { remote.list(sportCategory, beforeStartAt, fee = fee) }

    open suspend fun detail(id: String): Result<ActivityDetailResponse> =
        runCatchingDiag { remote.detail(id) }

    // --- 发起 / 更新 / 报名 ---

    open suspend fun create(request: CreateActivityRequest): Result<CreateActivityResponse> =
        runCatchingDiag { remote.create(request) }

    /**
     * Unlike create, a failed update is also published to the bus, so the caller sees the error
     * both in the Result and as a bus event.
     */
    open suspend fun updateActivity(id: String, request: CreateActivityRequest): Result<ActivityItemDto> =
        runCatchingDiag { remote.update(id, request) }.emitToBus()

    /**
     * The arguments go positionally into SignupRequest; unless the caller sets them,
     * disclaimerSigned is sent as false and identityConsent as null.
     */
    open suspend fun signup(id: String, intro: String? = null, gear: String? = null, disclaimerSigned: Boolean = false, disclaimerVersion: String = "", emergencyContactId: String = "", identityConsent: Boolean? = null): Result<SignupItemDto> =
        runCatchingDiag { remote.signup(id, SignupRequest(intro, gear, disclaimerSigned, disclaimerVersion, emergencyContactId, identityConsent)) }

    open suspend fun cancelSignup(id: String): Result<Unit> =
        runCatchingDiag { remote.cancelSignup(id) }

    // --- 领队端 ---

    open suspend fun listSignups(id: String): Result<List<SignupItemDto>> =
        runCatchingDiag { remote.listSignups(id) }

    /**
     * Returns the raw export body as bytes; decoding or saving it is left to the caller.
     */
    open suspend fun exportSignups(id: String): Result<ByteArray> =
        runCatchingDiag { remote.exportSignups(id) }

    /**
     * The only decision data sent is the target uid and the approve flag.
     */
    open suspend fun review(id: String, targetUid: String, approve: Boolean): Result<Unit> =
        runCatchingDiag { remote.review(id, ReviewSignupRequest(targetUid, approve)) }

    open suspend fun members(id: String): Result<ActivityMembersResponse> =
        runCatchingDiag { remote.members(id) }

    /**
     * A null announcement is passed to the remote as it is. Failures are also published to the
     * bus.
     */
    open suspend fun updateAnnouncement(id: String, announcement: String?): Result<ActivityItemDto> =
        runCatchingDiag { remote.updateAnnouncement(id, announcement) }.emitToBus()

    // --- 群聊（REST 历史 + Socket 实时） ---

    open suspend fun messages(id: String, beforeId: String? = null): Result<ActivityMessageListResponse> =
        runCatchingDiag { remote.messages(id, beforeId) }

    /**
     * REST counterpart of sendViaSocket; it carries no client message id.
     */
    open suspend fun sendMessage(id: String, content: String, type: String = "TEXT", mediaUrl: String? = null): Result<ActivityMessageSendResponse> =
        runCatchingDiag { remote.sendMessage(id, ActivityMessageSendRequest(type, content, mediaUrl)) }

    open suspend fun connectSocket() {
        val token = tokenStore.accessToken() ?: return // 未登录不连
        // trimEnd drops any trailing slashes so the path joins cleanly, e.g. "base/" and "base"
        // both become "base/ws/im".
        socket.connect(token, socketUrl.trimEnd('/') + "/ws/im")
    }

    /** Send a group message over the socket. */
    fun sendViaSocket(activityId: String, content: String, clientMsgId: String, type: String = "TEXT", mediaUrl: String? = null) =
        socket.emit(SocketEvent.ActivityMessageSend(activityId, type, content, clientMsgId, mediaUrl))

    /** Send a LOCATION message (location encoded into content). */
    fun sendLocation(activityId: String, lat: Double, lng: Double, name: String, clientMsgId: String) =
        socket.emit(SocketEvent.ActivityMessageSend(activityId, "LOCATION", encodeLocation(lat, lng, name), clientMsgId))

    /**
     * Subscribes to every received-message event and keeps only those whose activityId equals the
     * argument; each call builds a new filtered flow.
     */
    fun messageReceived(activityId: String): Flow<SocketEvent.ActivityMessageReceived> =
        socket.subscribe(SocketEvent.ActivityMessageReceived::class).filter { it.activityId == activityId }

    /** Realtime chat messages of every activity, unfiltered. */
    fun anyActivityMessage(): Flow<SocketEvent.ActivityMessageReceived> =
        socket.subscribe(SocketEvent.ActivityMessageReceived::class)

    /**
     * The same per-activity filtering as messageReceived, applied to recall events.
     */
    fun messageRecall(activityId: String): Flow<SocketEvent.ActivityMessageRecall> =
        socket.subscribe(SocketEvent.ActivityMessageRecall::class).filter { it.activityId == activityId }

    /** Send acknowledgements from the backend. */
    fun acks(): Flow<SocketEvent.ActivityAck> =
        socket.subscribe(SocketEvent.ActivityAck::class)

    // --- 签到 / 实时位置 ---

    open suspend fun checkin(id: String, method: String, lat: Double? = null, lng: Double? = null): Result<Unit> =
        runCatchingDiag { remote.checkin(id, CheckinRequest(method, lat, lng)) }

    /**
     * The same per-activity filtering, applied to location updates.
     */
    fun locationUpdates(activityId: String): Flow<SocketEvent.ActivityLocationUpdate> =
        socket.subscribe(SocketEvent.ActivityLocationUpdate::class).filter { it.activityId == activityId }

    /**
     * Unlike connectSocket, this does no token check; the event goes straight to socket.emit.
     */
    fun shareLocation(activityId: String, lat: Double, lng: Double) =
        socket.emit(SocketEvent.ActivityLocationShare(activityId, lat, lng))

    // --- 领队权限 ---

    open suspend fun leaderCredential(): Result<LeaderCredentialDto?> =
        runCatchingDiag { remote.leaderCredential() }

    /**
     * A failed application is also published to the bus.
     */
    open suspend fun applyLeader(request: LeaderApplyRequest): Result<Unit> =
        runCatchingDiag { remote.leaderApply(request) }.emitToBus()

    // --- 评价 ---

    open suspend fun reviews(activityId: String): Result<ActivityReviewListResponse> =
        runCatchingDiag { remote.reviews(activityId) }

    /**
     * The rating is forwarded unchecked. Failures are also published to the bus.
     */
    open suspend fun submitReview(activityId: String, rating: Int, comment: String?): Result<Unit> =
        runCatchingDiag { remote.submitReview(activityId, SubmitReviewRequest(rating, comment)) }.emitToBus()

    // --- 我的 ---

    open suspend fun myActivities(): Result<MyActivitiesResponse> =
        runCatchingDiag { remote.myActivities() }

    /** The caller's activity group chats. */
    open suspend fun myChats(): Result<ActivityChatListResponse> =
        runCatchingDiag { remote.myChats() }

    // --- 法律免责声明 ---

    open suspend fun disclaimer(): Result<DisclaimerResponse> =
        runCatchingDiag { remote.disclaimer() }

    /**
     * Being inline lets the block call the suspend remote methods from the suspend callers.
     */
    private inline fun <T> runCatchingDiag(block: () -> T): Result<T> {
        // The exception is handed to mapThrowable inside recoverCatching, so whatever mapThrowable
        // throws becomes the Result's failure; a successful block passes through untouched.
        val r = runCatching(block).recoverCatching { mapThrowable(it) }
        // Only SbErrorException failures are recorded, with their error code and message; other
        // exceptions reach the caller without being logged.
        r.exceptionOrNull()?.let { if (it is SbErrorException) DiagRecorder.err(it.error.code, it.error.message) }
        return r
    }

    // Publishes API errors of this call to the global error bus.
    private fun <T> Result<T>.emitToBus(): Result<T> {
        (exceptionOrNull() as? SbErrorException)?.let { bus.emit(it.error) }
        // Returns the same Result unchanged so the call can close an expression chain; failures
        // that are not SbErrorException are never published.
        return this
    }
}

/*
 * Defines every payload carried over the socket as one sealed, kotlinx-serializable hierarchy
 * covering activity chat and location, group chat, direct conversations, invites, read state and
 * session restore. Each send type carries a clientMsgId, and each ack type has a field of the same
 * name plus nullable messageId, code and createdAt. Fields with defaults may be left out of
 * decoded input. Fields without defaults must be present or decoding fails.
 */
package com.rensavan.core.socket

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

@Serializable
sealed interface SocketEvent {

    /**
     * Unlike ActivityLocationUpdate, this has no uid field. The coordinates are plain doubles with
     * no range check here.
     */
    @Serializable
    data class ActivityLocationShare(
        val activityId: String,
        val lat: Double,
        val lng: Double,
    ) : SocketEvent

    /**
     * Has the same fields as GroupAck, including retryAfter. Status is a free string, and nothing
     * here restricts its values.
     */
    @Serializable
    data class ActivityAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null,
        val retryAfter: Int? = null,
    ) : SocketEvent

    // ── Chat ───────────────────────────────────────────────────────────────────────

    /** Recall of a message in an activity chat. */
    @Serializable
    data class ActivityMessageRecall(
        val messageId: String,
        val activityId: String,
    ) : SocketEvent

    // ── Location ───────────────────────────────────────────────────────────────────

    /** Location update for an activity participant. */
    @Serializable
    data class ActivityLocationUpdate(
        val activityId: String,
        val uid: String,
        val lat: Double,
        val lng: Double,
    ) : SocketEvent

    // A message posted in an activity; media, poster, avatar, nickname and card are optional.
    @Serializable
    data class ActivityMessageReceived(
        val activityId: String,
        val messageId: String,
        val uid: String,
        val type: String,
        val content: String,
        val reviewStatus: String,
        val createdAt: Long,
        val mediaUrl: String? = null,
        val posterUrl: String? = null,
        val avatarUrl: String? = null,
        val nickname: String? = null,
        val card: ShareCard? = null,
    ) : SocketEvent

    /**
     * Type defaults to "TEXT", so it may be omitted here. The group and direct send types give it
     * no default and require it.
     */
    @Serializable
    data class ActivityMessageSend(
        val activityId: String,
        val type: String = "TEXT",
        val content: String,
        /** Client-side id of the message. */
        val clientMsgId: String,
        val mediaUrl: String? = null,
    ) : SocketEvent

    // Acknowledgement for a group chat message; status, plus the server message id
    // on success or a code and optional retry delay on rejection.
    @Serializable
    data class GroupAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null,
        val retryAfter: Int? = null,
    ) : SocketEvent

    // Notice that a message in a group was recalled.
    @Serializable
    data class GroupMessageRecall(val messageId: String, val groupId: String) : SocketEvent

    /** A message received in a group; topic and media are optional. */
    @Serializable
    data class GroupMessageReceived(
        val groupId: String,
        val messageId: String,
        val uid: String,
        val type: String,
        val content: String,
        val reviewStatus: String,
        val createdAt: Long,
        val topicId: String? = null,
        val mediaUrl: String? = null,
    ) : SocketEvent

    /**
     * The group counterpart of ActivityMessageSend, but type has no default. topicId and mediaUrl
     * are the only optional fields.
     */
    @Serializable
    data class GroupMessageSend(
        val groupId: String,
        val type: String,
        val content: String,
        val clientMsgId: String,
        val topicId: String? = null,
        val mediaUrl: String? = null,
    ) : SocketEvent

    /**
     * Kind is an unconstrained string. Only fromNickname may be absent.
     */
    @Serializable
    data class InviteEvent(
        val kind: String,
        val fromNickname: String? = null,
    ) : SocketEvent

    /**
     * Has no retryAfter field, unlike the activity and group acks. With the library's default Json
     * settings, input carrying that key fails to decode.
     */
    @Serializable
    data class MessageAck(
        val status: String,
        val clientMsgId: String,
        val messageId: String? = null,
        val code: String? = null,
        val createdAt: Long? = null
    ) : SocketEvent

    /**
     * Carries no reader id or time, whereas ReadReceipt adds both.
     */
    @Serializable
    data class MessageRead(
        val conversationId: String,
        val lastReadMessageId: String
    ) : SocketEvent

    /**
     * Uses body and senderId where the activity and group variants use content and uid. isRecalled
     * has no default, so it must be present.
     */
    @Serializable
    data class MessageReceived(
        val messageId: String,
        val conversationId: String,
        val senderId: String,
        val type: String,
        val body: String,
        val reviewStatus: String,
        val isRecalled: Boolean,
        val createdAt: Long,
        val posterUrl: String? = null,
        val card: ShareCard? = null,
    ) : SocketEvent

    /**
     * Keyed by conversationId, where the group and activity recalls use groupId and activityId.
     */
    @Serializable
    data class MessageRecall(
        val conversationId: String,
        val messageId: String,
    ) : SocketEvent

    /**
     * Only posterUrl may be omitted.
     */
    @Serializable
    data class MessageSend(
        val conversationId: String,
        val type: String,
        val body: String,
        val clientMsgId: String,
        val posterUrl: String? = null,
    ) : SocketEvent

    /**
     * Names the reader and the read time alongside the last read message id.
     */
    @Serializable
    data class ReadReceipt(
        val conversationId: String,
        val readByUserId: String,
        val lastReadMessageId: String,
        val readAt: Long,
    ) : SocketEvent

    /**
     * lastSyncAt is required, as it has no default.
     */
    @Serializable
    data class SessionRestore(
        val lastSyncAt: Long,
    ) : SocketEvent

    /**
     * The list element type is concrete, so each message is encoded with MessageReceived's own
     * serializer and no type discriminator.
     */
    @Serializable
    data class RestoreResult(
        val messages: List<MessageReceived>,
        val hasMore: Boolean,
    ) : SocketEvent
}

// The app's backend replacement for tests and local runs: IM — the user's 1:1 conversations (Hub)
// with the peer, the last message and the unread count after the user's read mark, pinned first
// then newest, paged; message history, read marks (message:read to the peer), pins, mutes and
// deleting a conversation (it comes back with the next message); the user's stickers; and the
// support conversation with the official support account (created once per user; it answers
// nothing by itself).
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** ConversationDto, ConversationPeerDto, ConversationListResponse. */
@Serializable class ConversationPeer(val userId: String, val nickname: String?, val avatarUrl: String?)
@Serializable
class Conversation(
    val id: String, val peer: ConversationPeer, val lastMessageAt: Long?, val lastMessagePreview: String?, val unreadCount: Int,
    val pinned: Boolean, val official: Boolean, val muted: Boolean,
)
@Serializable class Conversations(val conversations: List<Conversation>, val hasMore: Boolean)

/** MessageListResponse (MessageDto: message:received data with messageId as id), MarkReadRequest/Response, pin, mute. */
@Serializable class MessagePage(val messages: List<JsonObject>, val hasMore: Boolean)
@Serializable class ReadBody(val lastReadMessageId: String? = null)
@Serializable class ReadAnswer(val conversationId: String, val lastReadMessageId: String, val unreadCount: Int)
@Serializable class PinBody(val pinned: Boolean = false)
@Serializable class MuteBody(val muted: Boolean = false)

/** StickerDto, AddStickerRequest, SupportConversationDto. */
@Serializable class Sticker(val id: String, val imageUrl: String, val createdAt: Long)
@Serializable class StickerBody(val imageUrl: String? = null)
@Serializable class SupportConversation(val id: String)

object Im {
    /** The official support account's user id; it is no user of [Users]. */
    const val SUPPORT_ID = "support"
    private val supportNickname = setting("SB_STUB_SUPPORT_NICKNAME", "嗒搭客服")
    private const val RESTORE_MAX = 200

    /** One user's side of one conversation; message ids compare as strings in time order. */
    class Side {
        @Volatile var pinned = false
        @Volatile var muted = false
        @Volatile var lastReadId = ""
        /** Deleted by the user: messages up to this id are hidden from the user. */
        @Volatile var deleted = false
        @Volatile var clearedUpTo = ""
    }
    private val sides = ConcurrentHashMap<String, Side>()
    fun side(userId: String, conversationId: String): Side = sides.computeIfAbsent("$userId/$conversationId") { Side() }

    /** User id → the user's support conversation id. */
    val support = ConcurrentHashMap<String, String>()
    /** User id → the user's stickers, oldest first. */
    val stickers = ConcurrentHashMap<String, MutableList<Sticker>>()

    fun members(user: User, conversationId: String?): Set<String> {
        val members = Hub.conversations[conversationId] ?: throw notFound("会话不存在")
        if (user.id !in members) throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", "不在该会话中")
        return members
    }

    /** The messages [userId] still sees in the conversation, oldest first. */
    fun visible(userId: String, conversationId: String): List<JsonObject> {
        val from = side(userId, conversationId).clearedUpTo
        return Hub.messages[conversationId].orEmpty().toList().filter { it.str("messageId")!! > from }
    }

    fun unread(userId: String, conversationId: String): Int {
        val read = side(userId, conversationId).lastReadId
        return visible(userId, conversationId).count { it.str("senderId") != userId && it.str("messageId")!! > read }
    }

    fun peer(id: String): ConversationPeer =
        if (id == SUPPORT_ID) ConversationPeer(id, supportNickname, null) else Users.byId[id].let { ConversationPeer(id, it?.nickname, it?.avatarUrl) }

    private fun preview(m: JsonObject): String? = when (m.str("type")) {
        "IMAGE" -> "[图片]"
        "VIDEO" -> "[视频]"
        "LOCATION" -> "[位置]"
        else -> m.str("body")
    }

    fun conversation(userId: String, id: String, members: Set<String>): Conversation? {
        val side = side(userId, id)
        val messages = visible(userId, id)
        if (side.deleted && messages.isEmpty()) return null
        val peerId = members.firstOrNull { it != userId } ?: userId
        val last = messages.lastOrNull()
        return Conversation(
            id, peer(peerId), last?.get("createdAt")?.jsonPrimitive?.long, last?.let(::preview), unread(userId, id),
            side.pinned, peerId == SUPPORT_ID, side.muted,
        )
    }

    /** Moves the user's read mark up to [lastReadMessageId] and tells the other members (message:read). */
    suspend fun markRead(user: User, conversationId: String?, lastReadMessageId: String?): ReadAnswer {
        val members = members(user, conversationId)
        if (Hub.messages[conversationId].orEmpty().toList().none { it.str("messageId") == lastReadMessageId }) throw notFound("消息不存在")
        val side = side(user.id, conversationId!!)
        synchronized(side) { if (lastReadMessageId!! > side.lastReadId) side.lastReadId = lastReadMessageId }
        val receipt = buildJsonObject {
            put("conversationId", conversationId); put("readByUserId", user.id); put("lastReadMessageId", side.lastReadId); put("readAt", now())
        }
        members.filter { it != user.id }.forEach { Hub.sendTo(it, "message:read", receipt) }
        return ReadAnswer(conversationId, side.lastReadId, unread(user.id, conversationId))
    }

    /** session:restore-result data: the messages of the user's conversations after [lastSyncAt], oldest first. */
    fun restore(userId: String, lastSyncAt: Long): JsonObject {
        val newer = Hub.conversations.filter { userId in it.value }.keys.flatMap { visible(userId, it) }
            .filter { it["createdAt"]!!.jsonPrimitive.long > lastSyncAt }.sortedBy { it.str("messageId") }
        return buildJsonObject {
            put("messages", JsonArray(newer.take(RESTORE_MAX))); put("hasMore", newer.size > RESTORE_MAX)
        }
    }
}

fun Route.imRoutes() {
    get("conversations") {
        val user = call.user()
        val all = Hub.conversations.filter { user.id in it.value }.mapNotNull { (id, members) -> Im.conversation(user.id, id, members) }
            .sortedWith(compareByDescending<Conversation> { it.pinned }.thenByDescending { it.lastMessageAt ?: 0L })
        val (items, more) = all.page(call)
        call.ok(Conversations(items, more))
    }
    get("conversations/{id}/messages") {
        val user = call.user()
        val id = call.parameters["id"]!!
        Im.members(user, id)
        val before = call.query("before")
        val limit = call.query("limit")?.toIntOrNull()?.takeIf { it in 1..100 } ?: 20
        val older = Im.visible(user.id, id).filter { before == null || it.str("messageId")!! < before }
        val page = older.takeLast(limit).map { m -> JsonObject(m.mapKeys { (k, _) -> if (k == "messageId") "id" else k }) }
        call.ok(MessagePage(page, older.size > limit))
    }
    post("conversations/{id}/messages/read") {
        val user = call.user()
        call.ok(Im.markRead(user, call.parameters["id"], call.body<ReadBody>().lastReadMessageId))
    }
    post("conversations/{id}/pin") {
        val user = call.user()
        val id = call.parameters["id"]!!
        Im.members(user, id)
        Im.side(user.id, id).pinned = call.body<PinBody>().pinned
        call.okEmpty()
    }
    put("conversations/{id}/mute") {
        val user = call.user()
        val id = call.parameters["id"]!!
        Im.members(user, id)
        Im.side(user.id, id).muted = call.body<MuteBody>().muted
        call.okEmpty()
    }
    delete("conversations/{id}") {
        val user = call.user()
        val id = call.parameters["id"]!!
        Im.members(user, id)
        val side = Im.side(user.id, id)
        synchronized(side) {
            side.clearedUpTo = Hub.messages[id].orEmpty().toList().lastOrNull()?.str("messageId") ?: side.clearedUpTo
            side.deleted = true
            side.pinned = false
        }
        call.okEmpty()
    }
    get("stickers") { call.ok(Im.stickers[call.user().id].orEmpty().toList()) }
    post("stickers") {
        val user = call.user()
        val url = call.body<StickerBody>().imageUrl?.trim()?.takeIf { it.isNotEmpty() } ?: throw invalid("缺少图片地址", "imageUrl")
        val sticker = Sticker(Ids.next("st"), url, now())
        Im.stickers.computeIfAbsent(user.id) { CopyOnWriteArrayList() } += sticker
        call.ok(sticker)
    }
    delete("stickers/{id}") {
        val user = call.user()
        Im.stickers[user.id]?.removeIf { it.id == call.parameters["id"] }
        call.okEmpty()
    }
    post("support/conversation") {
        val user = call.user()
        call.ok(SupportConversation(Im.support.computeIfAbsent(user.id) { Hub.open(it, Im.SUPPORT_ID) }))
    }
}

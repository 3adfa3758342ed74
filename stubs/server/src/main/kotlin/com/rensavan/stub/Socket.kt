// The app's backend replacement for tests and local runs: the /ws/im websocket. Checks ?token=
// (closing 1008 "IM_WS_AUTH_FAILED" when it fails), keeps each user's open sessions, and speaks
// {"event","data"} frames: message:send is stored, sent as message:received to every member of
// the conversation (sender included) and acknowledged with message:ack (IM_BLOCKED between users
// who blocked each other); message:read moves the read mark, session:restore answers
// session:restore-result, group:message:send posts into a group, activity:message:send into an
// activity's chat (activity:location:share passes a member's position on).
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap

object Hub {
    private val sessions = ConcurrentHashMap<String, MutableSet<DefaultWebSocketServerSession>>()
    /** Conversation id → member user ids; the IM routes add conversations. */
    val conversations = ConcurrentHashMap<String, Set<String>>()
    /** Conversation id → its messages (message:received data), oldest first. */
    val messages = ConcurrentHashMap<String, MutableList<JsonObject>>()

    fun frame(event: String, data: JsonElement) = buildJsonObject { put("event", event); put("data", data) }.toString()

    /** Sends one frame to every open session of [userId]; closed sessions are skipped. */
    suspend fun sendTo(userId: String, event: String, data: JsonElement) {
        val text = frame(event, data)
        sessions[userId]?.toList()?.forEach { runCatching { it.send(Frame.Text(text)) } }
    }

    /** Stores a message of [conversationId] (message:received data) and returns it; [deliver] sends it. */
    fun add(conversationId: String, senderId: String, type: String, body: String, posterUrl: String? = null, card: ShareCard? = null): JsonObject {
        val msg = buildJsonObject {
            put("messageId", Ids.next("m")); put("conversationId", conversationId); put("senderId", senderId)
            put("type", type); put("body", body); put("reviewStatus", "APPROVED")
            put("isRecalled", false); put("createdAt", now()); posterUrl?.let { put("posterUrl", it) }
            card?.let { put("card", json.encodeToJsonElement(ShareCard.serializer(), it)) }
        }
        messages.computeIfAbsent(conversationId) { java.util.Collections.synchronizedList(mutableListOf()) } += msg
        return msg
    }

    /** Sends [msg] as message:received to every member of its conversation, the sender included. */
    suspend fun deliver(msg: JsonObject) {
        conversations[msg.str("conversationId")]?.forEach { sendTo(it, "message:received", msg) }
    }

    /** The 1:1 conversation of [a] and [b], created on first use (an accepted invite or application, support). */
    fun open(a: String, b: String): String = synchronized(conversations) {
        val members = setOf(a, b)
        conversations.entries.firstOrNull { it.value == members }?.key ?: Ids.next("c").also { conversations[it] = members }
    }

    fun join(userId: String, s: DefaultWebSocketServerSession) { sessions.computeIfAbsent(userId) { ConcurrentHashMap.newKeySet() } += s }
    fun leave(userId: String, s: DefaultWebSocketServerSession) { sessions[userId]?.remove(s) }
}

fun JsonObject.str(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

private suspend fun DefaultWebSocketServerSession.ack(clientMsgId: String, code: String? = null, messageId: String? = null, createdAt: Long? = null) {
    send(Frame.Text(Hub.frame("message:ack", buildJsonObject {
        put("status", if (code == null) "ok" else "error"); put("clientMsgId", clientMsgId)
        messageId?.let { put("messageId", it) }; code?.let { put("code", it) }; createdAt?.let { put("createdAt", it) }
    })))
}

private suspend fun DefaultWebSocketServerSession.messageSend(userId: String, d: JsonObject) {
    val clientMsgId = d.str("clientMsgId") ?: return
    val conversationId = d.str("conversationId") ?: ""
    val body = d.str("body") ?: ""
    val members = Hub.conversations[conversationId]
    when {
        members == null -> return ack(clientMsgId, "NOT_FOUND")
        userId !in members -> return ack(clientMsgId, "FORBIDDEN")
        members.any { it != userId && Blocks.either(userId, it) } -> return ack(clientMsgId, "IM_BLOCKED")
        body.isBlank() -> return ack(clientMsgId, "INVALID_PARAMS")
        body.length > 2000 -> return ack(clientMsgId, "IM_MESSAGE_TOO_LONG")
    }
    val msg = Hub.add(conversationId, userId, d.str("type") ?: "TEXT", body, d.str("posterUrl"))
    ack(clientMsgId, messageId = msg.str("messageId"), createdAt = msg["createdAt"]!!.jsonPrimitive.long)
    Hub.deliver(msg)
}

fun Route.socketRoutes() {
    webSocket("/ws/im") {
        val user = runCatching { userOfToken(call.request.queryParameters["token"]) }.getOrNull()
        if (user == null) {
            close(CloseReason(1008, "IM_WS_AUTH_FAILED"))
            return@webSocket
        }
        Hub.join(user.id, this)
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val obj = runCatching { json.parseToJsonElement(frame.readText()).jsonObject }.getOrNull() ?: continue
                val data = obj["data"] as? JsonObject ?: JsonObject(emptyMap())
                when (obj.str("event")) {
                    "message:send" -> messageSend(user.id, data)
                    "message:read" -> runCatching { Im.markRead(user, data.str("conversationId"), data.str("lastReadMessageId")) }
                    "session:restore" -> send(Frame.Text(Hub.frame(
                        "session:restore-result", Im.restore(user.id, data["lastSyncAt"]?.jsonPrimitive?.longOrNull ?: 0),
                    )))
                    "group:message:send" -> groupMessageSend(user, data)
                    "activity:message:send" -> activityMessageSend(user, data)
                    "activity:location:share" -> activityLocationShare(user, data)
                    // Other events are ignored until their issue adds them.
                }
            }
        } finally {
            Hub.leave(user.id, this)
        }
    }
}

/*
 * Converts between SocketEvent values and the JSON text frames sent over the socket, where each
 * frame is an object holding an "event" name and a "data" payload. Encoding accepts only the
 * client-sent subclasses and nests each one's own serialization under "data". Decoding reads the
 * name first, then picks the server-sent subclass whose serializer parses "data". Both directions
 * share one Json configuration, and the same name can map to different classes: "message:read" is
 * written from MessageRead but read back as ReadReceipt.
 */
package com.rensavan.core.socket

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Wire format: {"event":"<name>","data":{...}}.
 */
internal object FrameCodec {
    /**
     * Unknown keys in server payloads are skipped rather than failing the decode, and properties
     * still at their default values are left out of encoded "data".
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }

    /**
     * Any SocketEvent outside the six listed branches throws IllegalStateException via error(), so
     * only client-sent events may be passed in.
     */
    fun encode(e: SocketEvent): String = json.encodeToString(
        JsonObject.serializer(),
        when (e) {
            is SocketEvent.MessageSend -> buildJsonObject { put("event", "message:send"); put("data", json.encodeToJsonElement(SocketEvent.MessageSend.serializer(), e)) }
            is SocketEvent.MessageRead -> buildJsonObject { put("event", "message:read"); put("data", json.encodeToJsonElement(SocketEvent.MessageRead.serializer(), e)) }
            is SocketEvent.SessionRestore -> buildJsonObject { put("event", "session:restore"); put("data", json.encodeToJsonElement(SocketEvent.SessionRestore.serializer(), e)) }
            is SocketEvent.GroupMessageSend -> buildJsonObject { put("event", "group:message:send"); put("data", json.encodeToJsonElement(SocketEvent.GroupMessageSend.serializer(), e)) }
            is SocketEvent.ActivityMessageSend -> buildJsonObject { put("event", "activity:message:send"); put("data", json.encodeToJsonElement(SocketEvent.ActivityMessageSend.serializer(), e)) }
            is SocketEvent.ActivityLocationShare -> buildJsonObject { put("event", "activity:location:share"); put("data", json.encodeToJsonElement(SocketEvent.ActivityLocationShare.serializer(), e)) }
            else -> error("not a client-sent event: $e")
        },
    )

    fun decode(text: String): SocketEvent? {
        // Text that is not valid JSON, or whose top level is not an object, yields null instead of
        // throwing.
        val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return null
        // A frame with no "event" key, or with a JSON null there, is dropped as null.
        val event = obj["event"]?.jsonPrimitive?.contentOrNull ?: return null
        // A missing "data" becomes an empty object, so such a frame decodes only if the target
        // class needs no fields.
        val data = obj["data"] ?: JsonObject(emptyMap())
        // Payloads with missing required fields or wrong types yield null, as do unrecognised
        // event names.
        return runCatching {
            when (event) {
                "group:message:recall" -> json.decodeFromJsonElement(SocketEvent.GroupMessageRecall.serializer(), data)
                "message:recall" -> json.decodeFromJsonElement(SocketEvent.MessageRecall.serializer(), data)
                "group:ack" -> json.decodeFromJsonElement(SocketEvent.GroupAck.serializer(), data)
                "message:read" -> json.decodeFromJsonElement(SocketEvent.ReadReceipt.serializer(), data)
                "message:received" -> json.decodeFromJsonElement(SocketEvent.MessageReceived.serializer(), data)
                "message:ack" -> json.decodeFromJsonElement(SocketEvent.MessageAck.serializer(), data)
                "invite:event" -> json.decodeFromJsonElement(SocketEvent.InviteEvent.serializer(), data)
                "activity:location:update" -> json.decodeFromJsonElement(SocketEvent.ActivityLocationUpdate.serializer(), data)
                "group:message:received" -> json.decodeFromJsonElement(SocketEvent.GroupMessageReceived.serializer(), data)
                "activity:message:received" -> json.decodeFromJsonElement(SocketEvent.ActivityMessageReceived.serializer(), data)
                "session:restore-result" -> json.decodeFromJsonElement(SocketEvent.RestoreResult.serializer(), data)
                "activity:message:recall" -> json.decodeFromJsonElement(SocketEvent.ActivityMessageRecall.serializer(), data)
                "activity:ack" -> json.decodeFromJsonElement(SocketEvent.ActivityAck.serializer(), data)
                else -> null
            }
        }.getOrNull()
    }
}

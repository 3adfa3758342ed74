package com.rensavan.feature.im.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.im.api.dto.ConversationListResponse
import com.rensavan.feature.im.api.dto.ConversationMuteRequest
import com.rensavan.feature.im.api.dto.ConversationPinRequest
import com.rensavan.feature.im.api.dto.MarkReadRequest
import com.rensavan.feature.im.api.dto.MarkReadResponse
import com.rensavan.feature.im.api.dto.MessageListResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/**
 * Each method reads the whole response as text and decodes it with SbJson.instance into an
 * ApiEnvelope of the expected type, then returns only that envelope's data field.
 */
open class ImRemote(private val client: HttpClient) {
    /**
     * Paging values are sent exactly as given, with no range checks; the defaults request page 1
     * with 20 items.
     */
    open suspend fun conversations(page: Int = 1, pageSize: Int = 20): ConversationListResponse {
        val text = client.get("conversations") {
            parameter("page", page); parameter("pageSize", pageSize)
        }.bodyAsText()
        // A body that does not match the envelope shape makes decodeFromString throw instead of
        // returning a default.
        return SbJson.instance.decodeFromString<ApiEnvelope<ConversationListResponse>>(text).data
    }

    open suspend fun history(id: String, before: String? = null, limit: Int = 20): MessageListResponse {
        val text = client.get("conversations/$id/messages") {
            // The before parameter is added only when it is non-null, so a null cursor leaves it
            // out of the query entirely, while limit is always sent.
            before?.let { parameter("before", it) }; parameter("limit", limit)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<MessageListResponse>>(text).data
    }

    open suspend fun markRead(id: String, req: MarkReadRequest): MarkReadResponse {
        val text = client.post("conversations/$id/messages/read") {
            // setBody is given a MarkReadRequest object rather than a string, so the client must
            // be able to serialize it as JSON.
            contentType(ContentType.Application.Json); setBody(req)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<MarkReadResponse>>(text).data
    }

    /**
     * Any non-blank body that is malformed still makes decoding throw.
     */
    open suspend fun pin(id: String, pinned: Boolean): Unit? {
        val text = client.post("conversations/$id/pin") {
            contentType(ContentType.Application.Json)
            setBody(ConversationPinRequest(pinned))
        }.bodyAsText()
        // A blank response body is accepted without decoding.
        return if (text.isBlank()) null else SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
    }

    open suspend fun setMuted(id: String, muted: Boolean): Unit? {
        // Muting uses PUT while pinning uses POST, but both handle the response body in the same
        // way.
        val text = client.put("conversations/$id/mute") {
            contentType(ContentType.Application.Json)
            setBody(ConversationMuteRequest(muted))
        }.bodyAsText()
        return if (text.isBlank()) null else SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
    }

    open suspend fun delete(id: String): Unit? {
        // The delete request sends no body, and its response is handled like those of pin and
        // setMuted.
        val text = client.delete("conversations/$id").bodyAsText()
        return if (text.isBlank()) null else SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
    }
}

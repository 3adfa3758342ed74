/*
 * Calls the venue dynamics endpoints with the injected Ktor client. Each method reads the response
 * body as text, decodes it with SbJson into an ApiEnvelope, and returns only its data field.
 */
package com.rensavan.feature.venue.dynamic.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.venue.dynamic.api.dto.CreateVenueDynamicRequest
import com.rensavan.feature.venue.dynamic.api.dto.VenueDynamicDto
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

/**
 * /venues/{venueId}/dynamics — 场馆动态接口。
 */
class VenueDynamicRemote(private val client: HttpClient) {

    suspend fun publish(
        venueId: String,
        req: CreateVenueDynamicRequest,
    ): VenueDynamicDto {
        val text = client.post("venues/$venueId/dynamics") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        // A body that does not match the envelope shape makes decodeFromString throw, and the
        // exception reaches the caller.
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueDynamicDto>>(text).data
    }

    suspend fun listByVenue(
        venueId: String,
        beforeId: String? = null,
        pageSize: Int = 20,
    ): List<VenueDynamicDto> {
        val text = client.get("venues/$venueId/dynamics") {
            // A null beforeId leaves the parameter out entirely, so the request carries no cursor,
            // as for a first page.
            beforeId?.let { parameter("beforeId", it) }
            // pageSize is always sent, with 20 when the caller gives none.
            parameter("pageSize", pageSize)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<List<VenueDynamicDto>>>(text).data
    }

    // 响应体为空时直接返回 null，不做解析
    suspend fun delete(venueId: String, id: String): Unit? {
        val text = client.delete("venues/$venueId/dynamics/$id").bodyAsText()
        // isBlank also treats a whitespace-only body as empty, so that case skips decoding too.
        return if (text.isBlank()) null
        else SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
    }
}

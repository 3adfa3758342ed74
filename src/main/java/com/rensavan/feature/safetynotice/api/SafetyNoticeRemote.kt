/*
 * Fetches safety triggers and records video views over the injected client, reading each response
 * body as text and decoding it with the shared JSON instance into an envelope whose data field is
 * returned. Both methods suspend, so callers need a coroutine.
 */
package com.rensavan.feature.safetynotice.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.safetynotice.api.dto.SafetyTriggersResponse
import com.rensavan.feature.safetynotice.api.dto.VideoViewRequest
import com.rensavan.feature.safetynotice.api.dto.VideoViewResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

open class SafetyNoticeRemote(private val client: HttpClient) {
    open suspend fun triggers(currentCity: String?, isNight: Boolean): SafetyTriggersResponse {
        val text = client.get("safety/triggers") {
            // The city query parameter is left out entirely when null, while isNight is always
            // sent.
            if (currentCity != null) parameter("currentCity", currentCity)
            parameter("isNight", isNight)
        }.bodyAsText()
        // Decoding is done by hand from the text; a body that doesn't match the envelope shape
        // makes decodeFromString throw.
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(SafetyTriggersResponse.serializer()),
            text,
        ).data
    }

    open suspend fun recordVideoView(req: VideoViewRequest): VideoViewResponse {
        val text = client.post("safety/video-view") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(VideoViewResponse.serializer()),
            text,
        ).data
    }
}

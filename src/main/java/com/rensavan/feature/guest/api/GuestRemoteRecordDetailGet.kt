/*
 * Fetches a record detail through the GuestRemote client, decodes the text body with the shared
 * SbJson configuration and returns only the envelope's data field.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.records.api.dto.RecordDetailDto
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

// Authorized GET whose body is unwrapped from the API envelope.
private suspend fun GuestRemote.recordDetailGet(path: String, token: String): RecordDetailDto =
    client
        .get {
            url(path)
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        .bodyAsText()
        .let {
            // Decoding the text explicitly means malformed or mismatched JSON surfaces as a
            // kotlinx.serialization exception from this call.
            SbJson.instance.decodeFromString(
                ApiEnvelope.serializer(RecordDetailDto.serializer()),
                it,
            )
        }
        .data

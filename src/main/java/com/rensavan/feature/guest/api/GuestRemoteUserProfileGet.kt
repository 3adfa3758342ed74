/*
 * Loads a user's public profile with a bearer-authorized GET on the GuestRemote client and returns
 * the PublicProfileDto held in the envelope's data field.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.api.dto.PublicProfileDto
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

// Authorized GET whose body is unwrapped from the API envelope.
private suspend fun GuestRemote.userProfileGet(path: String, token: String): PublicProfileDto =
    client
        .get {
            url(path)
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        .bodyAsText()
        .let {
            // Decoding uses the shared SbJson instance, so how unknown keys and lenient input are
            // handled follows that configuration.
            SbJson.instance.decodeFromString(
                ApiEnvelope.serializer(PublicProfileDto.serializer()),
                it,
            )
        }
        .data

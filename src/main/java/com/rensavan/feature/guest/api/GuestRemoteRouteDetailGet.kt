/*
 * Fetches a route detail the same way: one bearer-authorized GET on the GuestRemote client, the
 * raw text decoded as an ApiEnvelope of RouteDetailDto, and only its data returned to the caller.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.route.api.dto.RouteDetailDto
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

// Authorized GET whose body is unwrapped from the API envelope.
private suspend fun GuestRemote.routeDetailGet(path: String, token: String): RouteDetailDto =
    client
        .get {
            url(path)
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        .bodyAsText()
        .let {
            // The envelope serializer is built on each call from RouteDetailDto's serializer.
            SbJson.instance.decodeFromString(
                ApiEnvelope.serializer(RouteDetailDto.serializer()),
                it,
            )
        }
        .data

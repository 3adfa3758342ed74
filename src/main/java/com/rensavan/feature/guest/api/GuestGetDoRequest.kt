/*
 * Sends a GET with a bearer token on the remote's client, decodes the text body as ApiEnvelope<T>
 * and returns only its data; reified T gives the serializer the concrete type.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText

internal suspend inline fun <reified T> GuestRemote.guestGetDoRequest(
    path: String,
    crossinline query: (HttpRequestBuilder) -> Unit,
    token: String,
): T =
    this.client
        .get {
            url(path)
            header("Authorization", "Bearer $token")
            // This runs after url(path), so the parameters it adds go onto that URL.
            query(this)
        }.bodyAsText()
        .let { raw -> SbJson.instance.decodeFromString<ApiEnvelope<T>>(raw).data }

/*
 * Fetches home cards over HTTP and returns the payload inside the shared API envelope.
 */
package com.rensavan.feature.shell.home

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

open class HomeCardsRemote(private val client: HttpClient) {
    open suspend fun fetch(): HomeCardsResponse {
        val body = client.get("config/home-cards").bodyAsText()
        // Body is decoded as text with SbJson; malformed JSON throws SerializationException.
        return SbJson.instance.decodeFromString<ApiEnvelope<HomeCardsResponse>>(body).data
    }
}

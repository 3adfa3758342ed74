/*
 * Fetches the university list over HTTP, optionally filtered by city and search text, and unwraps
 * it from the API envelope.
 */
package com.rensavan.feature.auth.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.builtins.ListSerializer

open class UniversityRemote(private val client: HttpClient) {

    open suspend fun list(city: String? = null, q: String? = null): List<UniversityDto> {
        val response = client.get("universities") {
            // A null filter is left out of the query instead of being sent empty.
            city?.let { parameter("city", it) }
            q?.let { parameter("q", it) }
        }
        // Decodes the body text with the shared JSON instance and returns only the envelope's data
        // list.
        return SbJson.instance
            .decodeFromString(ApiEnvelope.serializer(ListSerializer(UniversityDto.serializer())), response.bodyAsText())
            .data
    }
}

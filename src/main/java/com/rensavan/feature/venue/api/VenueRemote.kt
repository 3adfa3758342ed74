/*
 * Wraps an HttpClient to create, fetch, search, list and update venues. Every method sends one
 * request on a relative path, reads the whole response body as text, decodes it with SbJson into
 * an ApiEnvelope and returns only its data field. No status code is checked before decoding, so a
 * body that doesn't fit the envelope fails in decoding. The class holds no state beyond the
 * client.
 */
package com.rensavan.feature.venue.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.venue.api.dto.CreateVenueRequest
import com.rensavan.feature.venue.api.dto.VenueDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

class VenueRemote(private val client: HttpClient) {

    /**
     * Sends the request as a JSON body and returns the decoded created venue.
     */
    suspend fun create(req: CreateVenueRequest): VenueDto =
        SbJson.instance.decodeFromString<ApiEnvelope<VenueDto>>(
            client.post("venues") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText()
        ).data

    /**
     * The id goes into the path as given, with no escaping here.
     */
    suspend fun detail(id: String): VenueDto =
        SbJson.instance.decodeFromString<ApiEnvelope<VenueDto>>(client.get("venues/$id").bodyAsText()).data

    suspend fun listNearby(
        lat: Double,
        lng: Double,
        radius: Int? = null,
        sport: String? = null,
        priceMin: Int? = null,
        priceMax: Int? = null,
        kind: String? = null,
    ): List<VenueDto> = SbJson.instance.decodeFromString<ApiEnvelope<List<VenueDto>>>(
        client.get("venues") {
            // Only lat and lng are always sent. Each filter is added only when it is non-null, so
            // radius = null leaves that parameter out of the query entirely.
            parameter("lat", lat); parameter("lng", lng)
            if (radius != null) parameter("radius", radius)
            if (sport != null) parameter("sport", sport)
            if (priceMin != null) parameter("priceMin", priceMin)
            if (priceMax != null) parameter("priceMax", priceMax)
            if (kind != null) parameter("kind", kind)
        }.bodyAsText()
    ).data

    suspend fun myVenues(): List<VenueDto> =
        SbJson.instance.decodeFromString<ApiEnvelope<List<VenueDto>>>(client.get("venues/mine").bodyAsText()).data

    /**
     * Uses PUT with the same request type as create, so it sends the full venue body.
     */
    suspend fun update(id: String, req: CreateVenueRequest): VenueDto =
        SbJson.instance.decodeFromString<ApiEnvelope<VenueDto>>(
            client.put("venues/$id") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText()
        ).data
}

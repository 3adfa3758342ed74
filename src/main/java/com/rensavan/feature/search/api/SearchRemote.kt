package com.rensavan.feature.search.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.search.data.SearchResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

/** Ktor calls against the `search` endpoint. Responses come in the standard
 *  `ApiEnvelope<T>` shape; we unwrap it here so repositories stay clean. */
open class SearchRemote(private val client: HttpClient) {

    /** Full-screen multi-type search. `sport` is the resolved sport intent
     *  (null = free-text only). No pagination parameters are sent. */
    open suspend fun searchAll(q: String, sport: String?, lat: Double?, lng: Double?): SearchResponseDto {
        val text = client.get("search") {
            parameter("q", q)
            // Only send sport/coords when present.
            if (sport != null) parameter("sport", sport)
            // Lat and lng are checked separately, so one may be sent without the other.
            if (lat != null) parameter("lat", lat)
            if (lng != null) parameter("lng", lng)
        }.bodyAsText()
        // Only the envelope's data is returned, and a body that doesn't decode as the envelope
        // throws here.
        return SbJson.instance.decodeFromString<ApiEnvelope<SearchResponseDto>>(text).data
    }

    /**
     * Same filters as searchAll, narrowed to one type and paged, with pageSize defaulting to 20.
     */
    open suspend fun searchType(
        q: String, sport: String?, lat: Double?, lng: Double?, type: String,
        page: Int, pageSize: Int = 20,
    ): SearchResponseDto {
        val text = client.get("search") {
            parameter("q", q)
            if (sport != null) parameter("sport", sport)
            if (lat != null) parameter("lat", lat)
            if (lng != null) parameter("lng", lng)
            parameter("type", type)
            parameter("page", page)
            parameter("pageSize", pageSize)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<SearchResponseDto>>(text).data
    }
}

/*
 * Searches venues around a point by GET with a bearer token, sending lat and lng on every call and
 * each filter only when it is non-null, then decodes the body through SbJson as an ApiEnvelope
 * holding a list of VenueDto.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.venue.api.dto.VenueDto
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

internal suspend fun GuestRemote.fetchVenues(
    path: String,
    token: String,
    lat: Double,
    lng: Double,
    radius: Int?,
    sport: String?,
    priceMin: Int?,
    priceMax: Int?,
    kind: String?,
): List<VenueDto> =
    client.get {
        url(path)
        header("Authorization", "Bearer $token")
        // Coordinates are sent on every call, and each value goes into the query in its string
        // form.
        parameter("lat", lat)
        parameter("lng", lng)
        radius?.let { parameter("radius", it) }
        sport?.let { parameter("sport", it) }
        // The two price bounds are sent independently, so either one alone can be used.
        priceMin?.let { parameter("priceMin", it) }
        priceMax?.let { parameter("priceMax", it) }
        kind?.let { parameter("kind", it) }
    }.bodyAsText()
        .let { SbJson.instance.decodeFromString<ApiEnvelope<List<VenueDto>>>(it) }
        .data

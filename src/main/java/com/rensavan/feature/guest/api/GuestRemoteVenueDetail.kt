/*
 * Fetches one venue by GET with a bearer token and decodes the text body through SbJson as an
 * ApiEnvelope of VenueDto, returning its data; a body of another shape makes decoding throw to the
 * caller.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.venue.api.dto.VenueDto
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

internal suspend fun GuestRemote.fetchVenueDetail(
    path: String,
    token: String,
): VenueDto =
    client.get {
        url(path)
        header("Authorization", "Bearer $token")
    }.bodyAsText()
        .let { SbJson.instance.decodeFromString<ApiEnvelope<VenueDto>>(it) }
        .data

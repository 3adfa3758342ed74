/*
 * Requests one page of square users, sending the location, gender, sport, level and radius filters
 * only when they are provided and the paging values on every call, then returns the envelope's
 * data as a GuestSquareUserListResponse.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.guest.api.dto.GuestSquareUserListResponse
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

// Authorized GET; optional filters are only sent when set.
private suspend fun GuestRemote.squareUsersGet(
    path: String,
    token: String,
    lat: Double?,
    lng: Double?,
    gender: String?,
    sport: String?,
    level: String?,
    radiusKm: String?,
    page: Int,
    pageSize: Int,
): GuestSquareUserListResponse =
    client
        .get {
            url(path)
            header(HttpHeaders.Authorization, "Bearer $token")
            // A null filter is left out entirely rather than sent empty, so the server sees only
            // the filters the caller chose; lat and lng are checked separately, so one can be sent
            // without the other.
            lat?.let { parameter("lat", it) }
            lng?.let { parameter("lng", it) }
            gender?.let { parameter("gender", it) }
            sport?.let { parameter("sport", it) }
            level?.let { parameter("level", it) }
            radiusKm?.let { parameter("radiusKm", it) }
            parameter("page", page)
            parameter("pageSize", pageSize)
        }
        .bodyAsText()
        .let {
            SbJson.instance.decodeFromString(
                ApiEnvelope.serializer(GuestSquareUserListResponse.serializer()),
                it,
            )
        }
        .data

/*
 * Requests one page of users from the relative path square/users, decodes the text body as an
 * ApiEnvelope around a SquareUserListResponse, and returns only the envelope's data.
 */
package com.rensavan.feature.square.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.square.api.dto.SquareUserListResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

open class SquareRemote(private val client: HttpClient) {

    open suspend fun listUsers(
        lat: Double?,
        lng: Double?,
        gender: String?,
        sport: String?,
        level: String?,
        radiusKm: String?,
        page: Int,
        pageSize: Int = 20,
    ): SquareUserListResponse {
        val resp: HttpResponse = client.get("square/users") {
            // Each null filter is left out of the query, while page and pageSize are sent on every
            // call, with pageSize defaulting to 20.
            if (lat != null) parameter("lat", lat)
            if (lng != null) parameter("lng", lng)
            if (gender != null) parameter("gender", gender)
            if (sport != null) parameter("sport", sport)
            if (level != null) parameter("level", level)
            if (radiusKm != null) parameter("radiusKm", radiusKm)
            parameter("page", page)
            parameter("pageSize", pageSize)
        }
        // Only data is returned below, so any other envelope fields are dropped here.
        val body = SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(SquareUserListResponse.serializer()),
            resp.bodyAsText(),
        )
        return body.data
    }
}

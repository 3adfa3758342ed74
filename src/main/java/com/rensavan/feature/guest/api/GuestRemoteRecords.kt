/*
 * Requests a user's record list by GET and decodes the text body through the shared SbJson
 * instance as an ApiEnvelope of RecordListResponse, returning only its data field.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.records.api.dto.RecordListResponse
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

// Lista rekordów użytkownika; cursor i scope trafiają do zapytania tylko gdy są podane.
internal suspend fun GuestRemote.fetchUserRecords(
    path: String,
    token: String,
    cursor: String?,
    scope: String?,
): RecordListResponse =
    client.get {
        url(path)
        // The token is placed after the Bearer prefix exactly as given, with no trimming or
        // encoding.
        header("Authorization", "Bearer $token")
        cursor?.let { parameter("cursor", it) }
        scope?.let { parameter("scope", it) }
    }.bodyAsText()
        .let { SbJson.instance.decodeFromString<ApiEnvelope<RecordListResponse>>(it) }
        .data

/*
 * Gets, updates and lists theme data over HTTP through the supplied Ktor client, reading each
 * response as text and decoding it with the shared SbJson instance into an ApiEnvelope whose data
 * field is returned.
 */
package com.rensavan.feature.theme.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.theme.api.dto.ThemeListResponse
import com.rensavan.feature.theme.api.dto.ThemePrefResponse
import com.rensavan.feature.theme.api.dto.UpdateThemePrefRequest

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/**
 * Every method is open, so a subclass can replace any single call.
 */
open class ThemeRemote(private val client: HttpClient) {

    /**
     * A body that does not match the envelope makes decodeFromString throw to the caller.
     */
    open suspend fun getPref(): ThemePrefResponse = client.get("profile/theme")
        .bodyAsText()
        .let { SbJson.instance.decodeFromString<ApiEnvelope<ThemePrefResponse>>(it) }
        .data

    open suspend fun updatePref(req: UpdateThemePrefRequest): ThemePrefResponse =
        client.put("profile/theme") {
            // Marks the body as JSON so the client's serialization can encode req.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
            .bodyAsText()
            .let { SbJson.instance.decodeFromString<ApiEnvelope<ThemePrefResponse>>(it) }
            .data

    open suspend fun listThemes(): ThemeListResponse = client.get("themes")
        .bodyAsText()
        .let { SbJson.instance.decodeFromString<ApiEnvelope<ThemeListResponse>>(it) }
        .data
}

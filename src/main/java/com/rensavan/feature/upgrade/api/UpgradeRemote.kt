/*
 * Asks the server whether an app upgrade is offered for a given platform and version, and posts
 * upgrade events. check sends the version details as query parameters and returns the unwrapped
 * payload; report sends a JSON body.
 */
package com.rensavan.feature.upgrade.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.upgrade.api.dto.UpgradeCheckResponse
import com.rensavan.feature.upgrade.api.dto.UpgradeEventRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The class and both methods are open, so they can be overridden.
 */
open class UpgradeRemote(private val client: HttpClient) {

    open suspend fun check(platform: String, versionCode: Int, versionName: String): UpgradeCheckResponse {
        val response = client.get("app/upgrade-check") {
            parameter("platform", platform)
            parameter("versionCode", versionCode)
            parameter("versionName", versionName)
        }
        // The body is decoded with SbJson through an ApiEnvelope, and only its data field is
        // returned.
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(UpgradeCheckResponse.serializer()),
            response.bodyAsText(),
        ).data
    }

    /**
     * The response is neither read nor checked here.
     */
    open suspend fun report(req: UpgradeEventRequest) {
        client.post("app/upgrade-events") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
    }
}

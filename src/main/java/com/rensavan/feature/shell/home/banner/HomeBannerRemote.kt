/*
 * Loads the home banner list with an HTTP GET filtered by platform, city and target types, and
 * posts banner events as a JSON body. The list response is read as text, decoded into an envelope
 * with raw JSON data, and that data is handed to parseBannerList.
 */
package com.rensavan.feature.shell.home.banner

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement

/** 首页横幅接口：`GET home/banners`、`POST home/banner-events`。 */
open class HomeBannerRemote(private val client: HttpClient) {

    open suspend fun fetch(
        platform: String?,
        city: String?,
        targets: String,
    ): HomeBannerListDto? {
        val res = client.get("home/banners") {
            // Ktor's parameter skips a null value, so a null platform adds nothing to the query.
            parameter("platform", platform)
            if (city != null) parameter("city", city)
            parameter("targets", targets)
        }
        // The body is decoded without a status check, and a body that doesn't fit the envelope
        // makes decodeFromString throw to the caller.
        val env = SbJson.instance.decodeFromString<ApiEnvelope<JsonElement>>(res.bodyAsText())
        return parseBannerList(env.data as JsonElement)
    }

    /**
     * The response is not read, so failures reach the caller only as thrown exceptions.
     */
    open suspend fun postEvents(body: BannerEventsBody) {
        client.post("home/banner-events") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }
}

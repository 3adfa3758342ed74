/*
 * Fetches a record's replay scene and a static map image through the injected HttpClient. replay
 * decodes the response text as an enveloped ReplayDto and returns its data; staticMap sends the
 * frame's center, zoom and pixel size as query parameters and returns the raw bytes.
 */
package com.rensavan.feature.route.replay.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.route.replay.MapFrame
import com.rensavan.feature.route.replay.amapStaticZoom
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import kotlinx.serialization.decodeFromString

/** 回放 remote，请求路径相对于客户端的 base URL。 */
open class ReplayRemote(private val client: HttpClient) {

    open suspend fun replay(recordId: String): ReplayDto {
        val text = client.get("records/$recordId/replay").bodyAsText()
        // Only the envelope's data field is returned; its other fields are not read here.
        return SbJson.instance.decodeFromString<ApiEnvelope<ReplayDto>>(text).data
    }

    /** 按 MapFrame 请求静态地图图片字节，错误直接上抛。 */
    open suspend fun staticMap(frame: MapFrame): ByteArray =
        client.get("map/static") {
            parameter("lng", frame.centerLng)
            parameter("lat", frame.centerLat)
            // The zoom is sent after conversion by amapStaticZoom, not as the frame stores it.
            parameter("zoom", amapStaticZoom(frame.zoom))
            parameter("w", frame.widthPx)
            parameter("h", frame.heightPx)
        }.readRawBytes()
}

/*
 * Wraps the sticker REST endpoints on a shared Ktor client. Each method requests a relative
 * "stickers" path, reads the body as text and decodes it with SbJson into an ApiEnvelope whose
 * data is returned.
 */
package com.rensavan.feature.im.sticker.data

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** 贴纸 REST：GET/POST/DELETE stickers。 */
class StickerRemote(private val client: HttpClient) {

    /**
     * Decodes the envelope's data as a list of StickerDto.
     */
    suspend fun list(): List<StickerDto> =
        SbJson.instance.decodeFromString(ApiEnvelope.serializer(ListSerializer(StickerDto.serializer())),
            client.get("stickers").bodyAsText()).data

    suspend fun add(imageUrl: String): StickerDto =
        SbJson.instance.decodeFromString(ApiEnvelope.serializer(StickerDto.serializer()),
            client.post("stickers") {
                // Marks the body as JSON so AddStickerRequest is sent serialized.
                contentType(ContentType.Application.Json)
                setBody(AddStickerRequest(imageUrl))
            }.bodyAsText()).data

    suspend fun delete(id: String) {
        // A non-blank body is still decoded as a Unit envelope, so a malformed reply throws, but
        // its data is discarded.
        val text = client.delete("stickers/$id").bodyAsText()
        // 空响应体不解析
        if (text.isNotBlank()) SbJson.instance.decodeFromString(ApiEnvelope.serializer(Unit.serializer()), text).data
    }
}

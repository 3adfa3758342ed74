/*
 * Wraps the backend upload endpoints: sts asks for upload credentials for a biz, and confirm
 * reports a finished upload. Both post JSON with Ktor, read the body as text and decode it with
 * SbJson as an ApiEnvelope around the expected response type.
 */
package com.rensavan.feature.upload

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Backend `/upload` 的远程接口。
 */
open class UploadRemote(private val client: HttpClient) {

    /** 按 biz 申请上传凭证。 */
    open suspend fun sts(biz: String): StsResponse {
        val response = client.post("upload/sts") {
            contentType(ContentType.Application.Json)
            setBody(StsRequest(biz))
        }
        // Decoding throws if the text does not match the envelope shape; only its data field is
        // returned.
        val env = SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(StsResponse.serializer()),
            response.bodyAsText(),
        )
        return env.data
    }

    /** 上传完成后向后端确认。 */
    open suspend fun confirm(req: ConfirmRequest): ConfirmResponse {
        val response = client.post("upload/confirm") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        // Same envelope decoding as sts, typed to ConfirmResponse.
        val env = SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ConfirmResponse.serializer()),
            response.bodyAsText(),
        )
        return env.data
    }
}

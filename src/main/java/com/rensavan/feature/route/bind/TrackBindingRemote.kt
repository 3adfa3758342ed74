/*
 * Both methods are open and suspend, so subclasses may replace them and callers must be inside a
 * coroutine. Each request path is relative, and each response is read in full as text before any
 * decoding.
 */
package com.rensavan.feature.route.bind

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.records.api.dto.SportRecordDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * 轨迹绑定的 HTTP 调用（提交绑定 / 查询候选）。
 * 响应体按文本读取后用 [SbJson] 解析 [ApiEnvelope]，返回其中的 data。
 */
open class TrackBindingRemote(private val client: HttpClient) {

    /** PUT me/records/track-binding —— 提交绑定，返回对应记录。 */
    open suspend fun bind(req: TrackBindingRequest?): SportRecordDto {
        val text = client.put("me/records/track-binding") {
            contentType(ContentType.Application.Json)
            // The request object becomes the JSON body, matching the content type declared on the
            // line above.
            setBody(req)
        }.bodyAsText()
        // A body that is not a matching envelope makes decoding throw, and that exception reaches
        // the caller.
        return SbJson.instance.decodeFromString<ApiEnvelope<SportRecordDto>>(text).data
    }

    /**
     * GET me/track-candidates —— 查询候选（from/to 必带；partnerUid、activityId 非空时才附带）。
     */
    open suspend fun candidates(
        fromMs: Long,
        toMs: Long,
        partnerUid: String?,
        activityId: String?,
    ): List<TrackCandidateDto> {
        val text = client.get("me/track-candidates") {
            parameter("from", fromMs)
            parameter("to", toMs)
            partnerUid?.let { parameter("partnerUid", it) }
            activityId?.let { parameter("activityId", it) }
        }.bodyAsText()
        // The reified type argument selects the list serializer, and an empty data array returns
        // an empty list.
        return SbJson.instance.decodeFromString<ApiEnvelope<List<TrackCandidateDto>>>(text).data
    }
}

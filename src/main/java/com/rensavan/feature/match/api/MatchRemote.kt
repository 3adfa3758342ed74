/*
 * Exposes the match, sport-preference and invite HTTP calls as suspend methods that all go through
 * one injected Ktor HttpClient. Each method sends one request, waits for the full response text
 * and decodes it with a serializer built for that method's response type. The class holds no state
 * beyond the client and caches nothing, so the methods can be called in any order and none depends
 * on another's result.
 */
package com.rensavan.feature.match.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.match.api.dto.CreateInviteRequest
import com.rensavan.feature.match.api.dto.CreateInviteResponse
import com.rensavan.feature.match.api.dto.InviteActionResponse
import com.rensavan.feature.match.api.dto.InviteListResponse
import com.rensavan.feature.match.api.dto.RecallRequest
import com.rensavan.feature.match.api.dto.RecallResponse
import com.rensavan.feature.match.api.dto.SportPreferencesPutRequest
import com.rensavan.feature.match.api.dto.SportPreferencesResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * 合并单文件封装匹配相关端点：
 *   - POST   /match/recall                    → [RecallResponse]
 *   - GET    /me/sport-preferences            → [SportPreferencesResponse]
 *   - PUT    /me/sport-preferences            → [SportPreferencesResponse]
 *   - POST   /invites                          → [CreateInviteResponse]
 *   - GET    /invites?direction=...&...        → [InviteListResponse]
 *   - POST   /invites/{id}/accept             → [InviteActionResponse]
 *   - POST   /invites/{id}/reject             → [InviteActionResponse]
 *   - POST   /invites/{id}/cancel             → [InviteActionResponse]
 *
 * 说明：
 *   所有方法以文本读取响应体，经 [SbJson] 解析为 [ApiEnvelope] 后返回其 data（T）。
 */
public open class MatchRemote(private val client: HttpClient) {

    public open suspend fun recall(req: RecallRequest): RecallResponse {
        // The path has no leading slash, so it is resolved against whatever base URL and defaults
        // the injected client was configured with.
        val text = client.post("match/recall") {
            contentType(ContentType.Application.Json)
            // setBody only works if the client has a content-negotiation plugin that can write
            // RecallRequest as JSON. The content type set above tells that plugin which format to
            // use.
            setBody(req)
        }.bodyAsText()
        // bodyAsText does not check the HTTP status itself. Unless the client is set to fail on
        // error statuses, an error body reaches this decode. If the text does not match the
        // envelope shape, decodeFromString throws instead of returning.
        val env: ApiEnvelope<RecallResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(RecallResponse.serializer()), text)
        return env.data
    }

    public open suspend fun getPreferences(): SportPreferencesResponse {
        // This is a plain GET with no body, so no content type is set.
        val text = client.get("me/sport-preferences").bodyAsText()
        val env: ApiEnvelope<SportPreferencesResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportPreferencesResponse.serializer()), text)
        return env.data
    }

    public open suspend fun putPreferences(req: SportPreferencesPutRequest): SportPreferencesResponse {
        // The request and response handling is the same as in recall, but the method is PUT.
        val text = client.put("me/sport-preferences") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        val env: ApiEnvelope<SportPreferencesResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportPreferencesResponse.serializer()), text)
        return env.data
    }

    public open suspend fun createInvite(req: CreateInviteRequest): CreateInviteResponse {
        val text = client.post("invites") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        val env: ApiEnvelope<CreateInviteResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(CreateInviteResponse.serializer()), text)
        return env.data
    }

    public open suspend fun listInvites(
        direction: String,
        status: String? = null,
        page: Int = 1,
        pageSize: Int = 20,
    ): InviteListResponse {
        // For example, listInvites("incoming") requests
        // invites?direction=incoming&page=1&pageSize=20. Ktor URL-encodes the query values, and
        // page and pageSize are sent as given without range checks.
        val text = client.get("invites") {
            parameter("direction", direction)
            // A null status leaves the query parameter out entirely rather than sending an empty
            // value.
            if (status != null) parameter("status", status)
            parameter("page", page)
            parameter("pageSize", pageSize)
        }.bodyAsText()
        val env: ApiEnvelope<InviteListResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(InviteListResponse.serializer()), text)
        return env.data
    }

    public open suspend fun accept(id: String): InviteActionResponse {
        // The id is inserted into the path without any checks, and the POST carries no body or
        // content type.
        val text = client.post("invites/$id/accept").bodyAsText()
        val env: ApiEnvelope<InviteActionResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(InviteActionResponse.serializer()), text)
        return env.data
    }

    public open suspend fun reject(id: String): InviteActionResponse {
        // Works like accept, with only the final path segment changed.
        val text = client.post("invites/$id/reject").bodyAsText()
        val env: ApiEnvelope<InviteActionResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(InviteActionResponse.serializer()), text)
        return env.data
    }

    public open suspend fun cancel(id: String): InviteActionResponse {
        // Works like accept, with only the final path segment changed.
        val text = client.post("invites/$id/cancel").bodyAsText()
        val env: ApiEnvelope<InviteActionResponse> =
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(InviteActionResponse.serializer()), text)
        return env.data
    }
}

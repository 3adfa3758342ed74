/*
 * Wraps the profile, block and report HTTP endpoints as suspend calls on one Ktor HttpClient,
 * using paths relative to that client's base URL. Every method follows the same path: send the
 * request, read the whole body as text, decode it with SbJson.instance as an ApiEnvelope of the
 * expected type, and return only its data. Write calls mark the body as JSON and hand the request
 * object to setBody. The HTTP status is not checked here, so a body that does not decode as the
 * envelope makes decodeFromString throw to the caller.
 */
package com.rensavan.feature.profile.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.api.dto.AvatarUpdateRequest
import com.rensavan.feature.profile.api.dto.BlockDto
import com.rensavan.feature.profile.api.dto.BlockListResponse
import com.rensavan.feature.profile.api.dto.BlockRequest
import com.rensavan.feature.profile.api.dto.ProfileEditRequest
import com.rensavan.feature.profile.api.dto.PublicProfileDto
import com.rensavan.feature.profile.api.dto.ReportDto
import com.rensavan.feature.profile.api.dto.ReportRequest
import com.rensavan.feature.profile.api.dto.SelfProfileDto
import com.rensavan.feature.profile.api.dto.SportPreferencesPutRequest
import com.rensavan.feature.profile.api.dto.SportPreferencesResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The class and every method are open, so a subclass can override single calls while the rest keep
 * the shared decode path.
 */
open class ProfileRemote(private val client: HttpClient) {
    /**
     * The id goes into the path as given, so id "42" requests users/42/profile.
     */
    open suspend fun viewProfile(id: String): PublicProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<PublicProfileDto>>(
            client.get("users/$id/profile").bodyAsText()
        ).data

    open suspend fun me(): SelfProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<SelfProfileDto>>(
            client.get("users/me").bodyAsText()
        ).data

    open suspend fun updateAvatar(req: AvatarUpdateRequest): SelfProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<SelfProfileDto>>(
            client.put("users/me/avatar") {
                // Ktor serializes a non-String body passed to setBody through the client's content
                // negotiation, which uses this content type to pick the JSON converter.
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    /**
     * The read and the write share the me/sport-preferences path and the response type, so the PUT
     * returns the stored preferences in the same shape as this GET.
     */
    open suspend fun sportPreferences(): SportPreferencesResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<SportPreferencesResponse>>(
            client.get("me/sport-preferences").bodyAsText()
        ).data

    open suspend fun putSportPreferences(req: SportPreferencesPutRequest): SportPreferencesResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<SportPreferencesResponse>>(
            client.put("me/sport-preferences") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    open suspend fun block(req: BlockRequest): BlockDto =
        SbJson.instance.decodeFromString<ApiEnvelope<BlockDto>>(
            client.post("blocks") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    // A blank response body yields null instead of being decoded.
    open suspend fun unblock(userId: String): Unit? {
        val text = client.delete("blocks/$userId").bodyAsText()
        // A non-blank body is decoded as an envelope carrying Unit, so callers can tell an empty
        // reply (null) from a decoded one (Unit).
        return if (!text.isBlank()) {
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
        } else {
            null
        }
    }

    /**
     * Both values are sent as query parameters without checks, so the defaults request
     * blocks?page=1&pageSize=20.
     */
    open suspend fun listBlocks(page: Int = 1, pageSize: Int = 20): BlockListResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<BlockListResponse>>(
            client.get("blocks") {
                parameter("page", page)
                parameter("pageSize", pageSize)
            }.bodyAsText()
        ).data

    open suspend fun report(req: ReportRequest): ReportDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ReportDto>>(
            client.post("reports") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    /**
     * The PATCH returns the full self profile, the same type that me() and updateAvatar return.
     */
    open suspend fun editProfile(req: ProfileEditRequest): SelfProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<SelfProfileDto>>(
            client.patch("users/me/profile/basic") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data
}

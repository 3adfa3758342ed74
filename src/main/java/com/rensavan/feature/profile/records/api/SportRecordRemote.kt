/*
 * Wraps an HttpClient with one suspend call per record action: listing the caller's own records or
 * another user's, fetching one record's detail, creating a post, patching, deleting, and setting
 * the visibility, pin and square flags. Every method except delete reads the whole response body
 * as text, decodes it with SbJson.instance into an ApiEnvelope around the expected DTO, and
 * returns only its data field. The class holds no state besides the client, so the calls need no
 * particular order. The class and all its methods are open, so a subclass can replace any single
 * call.
 */
package com.rensavan.feature.profile.records.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.records.api.dto.CreatePostRequest
import com.rensavan.feature.profile.records.api.dto.PatchRecordRequest
import com.rensavan.feature.profile.records.api.dto.PinRequest
import com.rensavan.feature.profile.records.api.dto.RecordDetailDto
import com.rensavan.feature.profile.records.api.dto.RecordListResponse
import com.rensavan.feature.profile.records.api.dto.SportRecordDto
import com.rensavan.feature.profile.records.api.dto.SquareRequest
import com.rensavan.feature.profile.records.api.dto.VisibilityRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.builtins.serializer

open class SportRecordRemote(private val client: HttpClient) {

    /**
     * A null filter or cursor leaves that query parameter out entirely rather than sending it
     * empty, so list(null, null) is a bare GET on me/records.
     */
    open suspend fun list(filter: String?, cursor: String?): RecordListResponse {
        val res = client.get("me/records") {
            if (filter != null) parameter("filter", filter)
            if (cursor != null) parameter("cursor", cursor)
        }
        // decodeFromString throws if the body does not match the envelope shape, so a malformed
        // response surfaces as an exception from this call rather than as an empty list.
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(RecordListResponse.serializer()),
            res.bodyAsText(),
        ).data
    }

    open suspend fun createPost(req: CreatePostRequest): SportRecordDto {
        val res = client.post("me/posts") {
            // The JSON content type is set before setBody so the request object is sent as JSON;
            // the same pattern repeats in every call that sends a body.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportRecordDto.serializer()), res.bodyAsText()).data
    }

    open suspend fun patch(id: String, req: PatchRecordRequest): SportRecordDto {
        val res = client.patch("me/records/$id") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportRecordDto.serializer()), res.bodyAsText()).data
    }

    open suspend fun delete(id: String) {
        val res = client.delete("me/records/$id")
        // Only decode when the body is present.
        val raw = res.bodyAsText()
        // A blank body returns normally, but a non-blank one is still decoded as an envelope with
        // Unit data, so a body that fails to parse throws even though nothing is returned.
        if (raw.isNotBlank()) {
            SbJson.instance.decodeFromString(ApiEnvelope.serializer(Unit.serializer()), raw)
        }
    }

    open suspend fun setVisibility(id: String, visibility: String): SportRecordDto {
        // The visibility string is wrapped in VisibilityRequest as given, with no check of allowed
        // values here.
        val res = client.post("me/records/$id/visibility") {
            contentType(ContentType.Application.Json)
            setBody(VisibilityRequest(visibility))
        }
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportRecordDto.serializer()), res.bodyAsText()).data
    }

    open suspend fun setPin(id: String, pinned: Boolean): SportRecordDto {
        val res = client.post("me/records/$id/pin") {
            contentType(ContentType.Application.Json)
            setBody(PinRequest(pinned))
        }
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportRecordDto.serializer()), res.bodyAsText()).data
    }

    open suspend fun setSquare(id: String, inSquare: Boolean): SportRecordDto {
        val res = client.post("me/records/$id/square") {
            contentType(ContentType.Application.Json)
            setBody(SquareRequest(inSquare))
        }
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(SportRecordDto.serializer()), res.bodyAsText()).data
    }

    /**
     * scope defaults to null, so publicList("u1", null) requests users/u1/records with no query
     * parameters at all.
     */
    open suspend fun publicList(userId: String, cursor: String?, scope: String? = null): RecordListResponse {
        val res = client.get("users/$userId/records") {
            if (cursor != null) parameter("cursor", cursor)
            if (scope != null) parameter("scope", scope)
        }
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(RecordListResponse.serializer()),
            res.bodyAsText(),
        ).data
    }

    open suspend fun detail(id: String): RecordDetailDto {
        // This looks up a record by id alone, outside the me/ paths, and decodes RecordDetailDto
        // rather than SportRecordDto.
        val res = client.get("records/$id")
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(RecordDetailDto.serializer()),
            res.bodyAsText(),
        ).data
    }
}

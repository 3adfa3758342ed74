/*
 * Wraps the application endpoints as suspend functions over a shared Ktor HttpClient. Each call
 * sends one request, reads the whole body as text, decodes it with SbJson.instance as an
 * ApiEnvelope around the endpoint's payload type, and returns only the envelope's data. The class
 * holds no state of its own, so the calls need no order.
 */
package com.rensavan.feature.application.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.application.api.dto.ApplicantSummaryDto
import com.rensavan.feature.application.api.dto.ApplicationActionResponse
import com.rensavan.feature.application.api.dto.ApplicationListResponse
import com.rensavan.feature.application.api.dto.ApplicationResponse
import com.rensavan.feature.application.api.dto.CreateApplicationRequest
import com.rensavan.feature.application.api.dto.SuggestedTextsResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The class and every method are open, so a subclass can replace any single call while inheriting
 * the rest.
 */
open class ApplicationRemote(private val client: HttpClient) {

    open suspend fun create(req: CreateApplicationRequest): ApplicationResponse {
        // The request object is sent as a JSON body; the content type is set before setBody in the
        // same builder.
        val raw = client.post("applications") {
            contentType(ContentType.Application.Json); setBody(req)
        }.bodyAsText()
        // The body is decoded whatever the HTTP status, so a body that does not match the envelope
        // makes decodeFromString throw to the caller.
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ApplicationResponse.serializer()), raw
        ).data
    }

    open suspend fun list(
        role: String? = null, status: String? = null, page: Int = 1, pageSize: Int = 20
    ): ApplicationListResponse {
        val raw = client.get("applications") {
            // A null role or status is left out of the query, while page and pageSize are always
            // sent, so list(status = "open") yields applications?status=open&page=1&pageSize=20.
            if (role != null) parameter("role", role)
            if (status != null) parameter("status", status)
            parameter("page", page); parameter("pageSize", pageSize)
        }.bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ApplicationListResponse.serializer()), raw
        ).data
    }

    open suspend fun accept(id: String): ApplicationActionResponse {
        // The POST carries no body; the id alone, put into the path as given, selects the
        // application.
        val raw = client.post("applications/$id/accept").bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ApplicationActionResponse.serializer()), raw
        ).data
    }

    open suspend fun reject(id: String): ApplicationActionResponse {
        val raw = client.post("applications/$id/reject").bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ApplicationActionResponse.serializer()), raw
        ).data
    }

    open suspend fun suggestedTexts(): SuggestedTextsResponse {
        val raw = client.get("suggested-texts").bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(SuggestedTextsResponse.serializer()), raw
        ).data
    }

    open suspend fun applicantSummary(id: String): ApplicantSummaryDto {
        val raw = client.get("applications/$id/applicant-summary").bodyAsText()
        return SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(ApplicantSummaryDto.serializer()), raw
        ).data
    }
}

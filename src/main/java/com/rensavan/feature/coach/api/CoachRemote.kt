/*
 * Wraps the coach endpoints: applying as a coach, fetching one's own or another coach profile,
 * searching nearby coaches, and submitting or listing reviews. Each method sends one request
 * through the injected client using a relative path, reads the body, decodes it into an
 * ApiEnvelope of the expected type and returns only its data field. Methods share no state, so
 * they can be called in any order.
 */
package com.rensavan.feature.coach.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.api.dto.CreateCoachRequest
import com.rensavan.feature.coach.data.dto.CoachReviewDto
import com.rensavan.feature.coach.data.dto.CoachReviewListResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

// Responses are read as text and decoded with the shared SbJson instance.
open class CoachRemote(private val client: HttpClient) {

    open suspend fun apply(req: CreateCoachRequest): CoachDto {
        // setBody relies on the client's content negotiation to serialize req, with the JSON
        // content type set just above.
        val text = client.post("coaches/apply") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        // A body that does not match the envelope shape makes decoding throw instead of returning
        // a value.
        val res: ApiEnvelope<CoachDto> = SbJson.instance.decodeFromString<ApiEnvelope<CoachDto>>(text)
        return res.data
    }

    open suspend fun me(): CoachDto? {
        val text = client.get("coaches/me").bodyAsText()
        // The data type is nullable here, so an envelope whose data is null decodes and returns
        // null.
        val res: ApiEnvelope<CoachDto?> = SbJson.instance.decodeFromString<ApiEnvelope<CoachDto?>>(text)
        return res.data
    }

    open suspend fun list(
        lat: Double,
        lng: Double,
        radius: Int? = null,
        sport: String? = null,
        limit: Int? = null,
        priceMin: Int? = null,
        priceMax: Int? = null,
    ): List<CoachDto> {
        val text = client.get("coaches") {
            parameter("lat", lat)
            parameter("lng", lng)
            // Filters are added only when non-null, so list(1.0, 2.0, sport = "x") sends just lat,
            // lng and sport.
            if (radius != null) parameter("radius", radius)
            if (sport != null) parameter("sport", sport)
            if (limit != null) parameter("limit", limit)
            if (priceMin != null) parameter("priceMin", priceMin)
            if (priceMax != null) parameter("priceMax", priceMax)
        }.bodyAsText()
        val res: ApiEnvelope<List<CoachDto>> = SbJson.instance.decodeFromString<ApiEnvelope<List<CoachDto>>>(text)
        return res.data
    }

    open suspend fun detail(id: String): CoachDto {
        // The id is placed directly into the path as one segment.
        val text = client.get("coaches/$id").bodyAsText()
        val res: ApiEnvelope<CoachDto> = SbJson.instance.decodeFromString<ApiEnvelope<CoachDto>>(text)
        return res.data
    }

    open suspend fun getCoachByUserId(userId: String): CoachDto {
        val text = client.get("users/$userId/coach").bodyAsText()
        val res: ApiEnvelope<CoachDto> = SbJson.instance.decodeFromString<ApiEnvelope<CoachDto>>(text)
        return res.data
    }

    open suspend fun submitReview(orderId: String, rating: Int, comment: String?): CoachReviewDto {
        val text = client.post("coach-orders/$orderId/review") {
            contentType(ContentType.Application.Json)
            // The body is built from rating and comment, and comment may be null.
            setBody(SubmitReviewRequest(rating, comment))
        }.bodyAsText()
        val res: ApiEnvelope<CoachReviewDto> = SbJson.instance.decodeFromString<ApiEnvelope<CoachReviewDto>>(text)
        return res.data
    }

    open suspend fun listReviews(coachId: String): CoachReviewListResponse {
        val text = client.get("coaches/$coachId/reviews").bodyAsText()
        val res: ApiEnvelope<CoachReviewListResponse> =
            SbJson.instance.decodeFromString<ApiEnvelope<CoachReviewListResponse>>(text)
        // The whole list response object is returned, not only its items.
        return res.data
    }
}

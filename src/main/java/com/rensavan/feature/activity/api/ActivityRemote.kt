/*
 * Wraps an injected Ktor HttpClient in one suspend method per activity, signup, message, review
 * and leader endpoint, each building a GET, POST or PUT against a relative path such as
 * activities/{id}. Calls that take a request object send it as a JSON body. Most responses go
 * through the private data helper, which reads the body as text, decodes it into ApiEnvelope<T>
 * with SbJson and returns only its data field. The methods share no state besides the client, so
 * they can be called in any order.
 */
package com.rensavan.feature.activity.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.activity.api.dto.ActivityChatListResponse
import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.ActivityListResponse
import com.rensavan.feature.activity.api.dto.ActivityMembersResponse
import com.rensavan.feature.activity.api.dto.ActivityMessageListResponse
import com.rensavan.feature.activity.api.dto.ActivityMessageSendRequest
import com.rensavan.feature.activity.api.dto.ActivityMessageSendResponse
import com.rensavan.feature.activity.api.dto.ActivityReviewListResponse
import com.rensavan.feature.activity.api.dto.CheckinRequest
import com.rensavan.feature.activity.api.dto.CreateActivityRequest
import com.rensavan.feature.activity.api.dto.CreateActivityResponse
import com.rensavan.feature.activity.api.dto.DisclaimerResponse
import com.rensavan.feature.activity.api.dto.LeaderApplyRequest
import com.rensavan.feature.activity.api.dto.LeaderCredentialDto
import com.rensavan.feature.activity.api.dto.MyActivitiesResponse
import com.rensavan.feature.activity.api.dto.ReviewSignupRequest
import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.activity.api.dto.SignupRequest
import com.rensavan.feature.activity.api.dto.SubmitReviewRequest
import com.rensavan.feature.activity.api.dto.UpdateAnnouncementRequest

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/**
 * The class and every endpoint method are open, so a subclass can override any single call and
 * leave the others unchanged.
 */
open class ActivityRemote(private val client: HttpClient) {

    // Reads the body as text, decodes it as an ApiEnvelope and unwraps its data.
    private suspend inline fun <reified T> HttpResponse.data(): T =
        SbJson.instance.decodeFromString<ApiEnvelope<T>>(bodyAsText()).data

    /**
     * Builds the activity list query from optional filters, always sending a page size.
     */
    open suspend fun list(
        sportCategory: String? = null,
        beforeStartAt: Long? = null,
        pageSize: Int = 20,
        fee: String? = null,
    ): ActivityListResponse = client.get("activities") {
        // Null filters are left out of the query instead of being sent empty; for example list(fee
        // = "x") sends only fee and pageSize=20.
        if (sportCategory != null) parameter("sportCategory", sportCategory)
        if (beforeStartAt != null) parameter("beforeStartAt", beforeStartAt)
        if (fee != null) parameter("fee", fee)
        parameter("pageSize", pageSize)
    }.data()

    open suspend fun detail(id: String): ActivityDetailResponse =
        client.get("activities/$id").data()

    open suspend fun create(req: CreateActivityRequest): CreateActivityResponse =
        client.post("activities") {
            // The JSON content type must be set before setBody, because Ktor's content negotiation
            // serializes an object body only when its content type matches a registered converter.
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data()

    open suspend fun update(id: String, req: CreateActivityRequest): ActivityItemDto =
        client.put("activities/$id") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data()

    open suspend fun signup(id: String, req: SignupRequest): SignupItemDto =
        client.post("activities/$id/signup") { contentType(ContentType.Application.Json); setBody(req) }.data()

    open suspend fun cancelSignup(id: String) {
        // data<Unit>() still decodes the envelope, so an unreadable or non-envelope response
        // throws here even though nothing is returned.
        client.post("activities/$id/signup/cancel").data<Unit>()
    }

    open suspend fun listSignups(id: String): List<SignupItemDto> =
        client.get("activities/$id/signups").data()

    /**
     * Reads the raw bytes with body() and returns them as they are, with no envelope decoding,
     * unlike the other calls.
     */
    open suspend fun exportSignups(id: String): ByteArray =
        client.get("activities/$id/signups/export").body()

    open suspend fun members(id: String): ActivityMembersResponse =
        client.get("activities/$id/members").data()

    open suspend fun updateAnnouncement(id: String, announcement: String?): ActivityItemDto =
        client.put("activities/$id/announcement") {
            contentType(ContentType.Application.Json)
            // A null announcement is passed into the request object as null, not dropped from the
            // call.
            setBody(UpdateAnnouncementRequest(announcement))
        }.data()

    open suspend fun review(id: String, req: ReviewSignupRequest) {
        client.post("activities/$id/signups/review") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data<Unit>()
    }

    open suspend fun messages(
        id: String,
        beforeId: String? = null,
        pageSize: Int = 20,
    ): ActivityMessageListResponse =
        client.get("activities/$id/messages") {
            // beforeId is added only when non-null; pageSize is always sent, with a default of 20.
            if (beforeId != null) parameter("beforeId", beforeId)
            parameter("pageSize", pageSize)
        }.data()

    open suspend fun sendMessage(id: String, req: ActivityMessageSendRequest): ActivityMessageSendResponse =
        client.post("activities/$id/messages") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data()

    open suspend fun disclaimer(): DisclaimerResponse =
        client.get("activities/disclaimer").data()

    open suspend fun checkin(id: String, req: CheckinRequest) {
        client.post("activities/$id/checkin") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data<Unit>()
    }

    /**
     * Leader endpoints live under leader/ rather than activities/, but their responses are
     * unwrapped the same way.
     */
    open suspend fun leaderCredential(): LeaderCredentialDto =
        client.get("leader/credential").data()

    open suspend fun leaderApply(req: LeaderApplyRequest) {
        client.post("leader/apply") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data<Unit>()
    }

    open suspend fun reviews(activityId: String): ActivityReviewListResponse =
        client.get("activities/$activityId/reviews").data()

    open suspend fun submitReview(activityId: String, req: SubmitReviewRequest) {
        client.post("activities/$activityId/reviews") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.data<Unit>()
    }

    /**
     * The fixed segments mine, chats and disclaimer share the activities/ prefix with id routes,
     * so detail("mine") would request the same path as myActivities.
     */
    open suspend fun myActivities(): MyActivitiesResponse =
        client.get("activities/mine").data()

    open suspend fun myChats(): ActivityChatListResponse =
        client.get("activities/chats").data()
}

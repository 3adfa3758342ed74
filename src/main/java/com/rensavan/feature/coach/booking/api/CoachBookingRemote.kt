/*
 * Wraps one Ktor HttpClient in suspend calls for coach booking: coaches manage their slots,
 * orders, requests and earnings, and customers browse slots, place, cancel and read orders, and
 * create requests. Each call sends a relative path, with a JSON body where one is needed, then
 * hands the response to unwrap or unwrapUnit. Both read the whole body as text and decode it with
 * SbJson as an ApiEnvelope. unwrap returns the envelope's data, while unwrapUnit only checks a
 * non-blank body. The HTTP status is not checked here, so a body that fails to decode makes the
 * call throw.
 */
package com.rensavan.feature.coach.booking.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto
import com.rensavan.feature.coach.booking.api.dto.CreateRequestRequest
import com.rensavan.feature.coach.booking.api.dto.OrderDto
import com.rensavan.feature.coach.booking.api.dto.PlaceCoachOrderResponse
import com.rensavan.feature.coach.booking.api.dto.PlaceOrderRequest
import com.rensavan.feature.coach.booking.api.dto.PublishSlotRequest
import com.rensavan.feature.coach.booking.api.dto.SlotDto
import com.rensavan.feature.coach.booking.api.dto.SyncQueryResponseDto
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

/** Ktor calls for the coach booking endpoints (slots, orders, requests, earnings). */
open class CoachBookingRemote(private val client: HttpClient) {

    /**
     * The JSON content type is set before setBody so that req is sent as JSON.
     */
    open suspend fun publishSlot(req: PublishSlotRequest): SlotDto =
        client.post("coaches/me/slots") { contentType(ContentType.Application.Json); setBody(req) }
            .unwrap<SlotDto>()

    /**
     * The type argument for unwrap is inferred from the declared return type, List<SlotDto>.
     */
    open suspend fun mySlots(): List<SlotDto> =
        client.get("coaches/me/slots").unwrap()

    open suspend fun deleteSlot(id: String) {
        // There is no result, so only a non-blank body is decoded, and only to check that it is an
        // envelope.
        client.delete("coaches/me/slots/$id").unwrapUnit()
    }

    open suspend fun coachOrders(): List<OrderDto> =
        client.get("coaches/me/orders").unwrap()

    // customer-side booking
    open suspend fun coachSlots(coachId: String): List<SlotDto> =
        client.get("coaches/$coachId/slots").unwrap()

    /**
     * This posts to the same endpoint as placeOrderByRequest, but with a request the caller has
     * filled in.
     */
    open suspend fun placeOrder(req: PlaceOrderRequest): PlaceCoachOrderResponse =
        client.post("coach-orders") { contentType(ContentType.Application.Json); setBody(req) }
            .unwrap<PlaceCoachOrderResponse>()

    open suspend fun simulateSuccess(paymentTxnId: String) {
        // This post has no body, and a blank reply is accepted.
        client.post("payments/$paymentTxnId/simulate-success").unwrapUnit()
    }

    /** Asks the server to check the payment; returns whether it is confirmed. */
    open suspend fun syncQuery(paymentTxnId: String): Boolean =
        client.post("payments/$paymentTxnId/sync-query").unwrap<SyncQueryResponseDto>().confirmed

    /**
     * The order is decoded from the reply's envelope, just as order(id) decodes it.
     */
    open suspend fun cancel(orderId: String): OrderDto =
        client.post("coach-orders/$orderId/cancel").unwrap<OrderDto>()

    open suspend fun myOrders(): List<OrderDto> =
        client.get("coach-orders").unwrap()

    open suspend fun order(id: String): OrderDto =
        client.get("coach-orders/$id").unwrap<OrderDto>()

    // custom requests
    open suspend fun createRequest(req: CreateRequestRequest): CoachRequestDto =
        client.post("coach-requests") { contentType(ContentType.Application.Json); setBody(req) }
            .unwrap<CoachRequestDto>()

    open suspend fun myRequests(): List<CoachRequestDto> =
        client.get("coach-requests").unwrap()

    open suspend fun cancelRequest(id: String): CoachRequestDto =
        client.post("coach-requests/$id/cancel").unwrap<CoachRequestDto>()

    open suspend fun coachRequests(): List<CoachRequestDto> =
        client.get("coaches/me/requests").unwrap()

    open suspend fun acceptRequest(id: String): CoachRequestDto =
        client.post("coaches/me/requests/$id/accept").unwrap<CoachRequestDto>()

    open suspend fun rejectRequest(id: String): CoachRequestDto =
        client.post("coaches/me/requests/$id/reject").unwrap<CoachRequestDto>()

    /**
     * This shares the coach-orders endpoint with placeOrder.
     */
    open suspend fun placeOrderByRequest(requestId: String): PlaceCoachOrderResponse =
        client.post("coach-orders") {
            contentType(ContentType.Application.Json)
            // Only requestId is named here, so every other field of PlaceOrderRequest keeps its
            // default.
            setBody(PlaceOrderRequest(requestId = requestId))
        }.unwrap<PlaceCoachOrderResponse>()

    /** Earnings of the signed-in coach, one page at a time. */
    open suspend fun earnings(page: Int): SellerEarningsResponseDto =
        client.get("coaches/me/earnings?page=$page").unwrap()
}

/** Reads the body and returns the data of its API envelope. */
private suspend inline fun <reified T> HttpResponse.unwrap(): T =
    SbJson.instance.decodeFromString<ApiEnvelope<T>>(bodyAsText()).data

/** Like [unwrap] for calls without a result; an empty body is accepted. */
private suspend fun HttpResponse.unwrapUnit() {
    // The whole body is read once as text so that it can be tested before any decoding.
    val text = bodyAsText()
    // A blank body, such as an empty string or a lone newline, skips decoding entirely.
    if (text.isNotBlank()) {
        // data is read only so that decoding runs. A body that is not an envelope makes
        // decodeFromString throw.
        SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
    }
}

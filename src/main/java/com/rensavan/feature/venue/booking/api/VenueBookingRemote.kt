/*
 * Wraps the venue booking HTTP endpoints as suspend calls on one injected Ktor HttpClient: player
 * grid browsing, owner court, pricing and slot management, the order and payment flow, and the
 * owner order inbox with check-in. Each method builds a relative path, so it resolves against the
 * client's own base configuration. Each response is read as text, decoded with SbJson into an
 * ApiEnvelope of the expected DTO, and only the envelope's data is returned. Request DTOs go out
 * through setBody, so the client needs a serializer that can encode them. The class keeps no state
 * besides the client, so calls are independent and need no set order.
 */
package com.rensavan.feature.venue.booking.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.venue.booking.api.dto.AddCourtRequest
import com.rensavan.feature.venue.booking.api.dto.GridDaysResponseDto
import com.rensavan.feature.venue.booking.api.dto.GridDto
import com.rensavan.feature.venue.booking.api.dto.MutateSlotsResponse
import com.rensavan.feature.venue.booking.api.dto.PlaceVenueOrderRequest
import com.rensavan.feature.venue.booking.api.dto.PlaceVenueOrderResponse
import com.rensavan.feature.venue.booking.api.dto.PriceRuleDto
import com.rensavan.feature.venue.booking.api.dto.ReplaceRulesRequest
import com.rensavan.feature.venue.booking.api.dto.ReplaceRulesResponse
import com.rensavan.feature.venue.booking.api.dto.SlotIdsRequest
import com.rensavan.feature.venue.booking.api.dto.SyncQueryResponseDto
import com.rensavan.feature.venue.booking.api.dto.UpdateCourtRequest
import com.rensavan.feature.venue.booking.api.dto.VenueCheckinRequest
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/**
 * Every method is open, so a subclass can replace any single endpoint call without touching the
 * others.
 */
open class VenueBookingRemote(
    private val client: HttpClient,
) {

    // ───── Player side ─────

    open suspend fun gridDays(venueId: String): GridDaysResponseDto {
        val response = client.get("venues/$venueId/grid/days")
        // A body that does not match ApiEnvelope<GridDaysResponseDto> makes decodeFromString
        // throw, and that exception reaches the caller instead of a result.
        return SbJson.instance.decodeFromString<ApiEnvelope<GridDaysResponseDto>>(response.bodyAsText()).data
    }

    open suspend fun grid(venueId: String, date: String, ownerScope: Boolean = false): GridDto {
        val response = client.get("venues/$venueId/grid") {
            parameter("date", date)
            // The scope parameter is sent only when ownerScope is true. For example, grid(v, d)
            // requests venues/v/grid?date=d, while grid(v, d, true) adds &scope=owner.
            if (ownerScope) parameter("scope", "owner")
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<GridDto>>(response.bodyAsText()).data
    }

    // ───── Owner side: courts / pricing ─────

    open suspend fun listCourts(venueId: String): List<VenueCourtDto> {
        val response = client.get("venues/$venueId/courts")
        return SbJson.instance.decodeFromString<ApiEnvelope<List<VenueCourtDto>>>(response.bodyAsText()).data
    }

    open suspend fun addCourt(venueId: String, req: AddCourtRequest): VenueCourtDto {
        val response = client.post("venues/$venueId/courts") {
            // Setting the content type tells the server to read the body as JSON; setBody then
            // hands req to the client's serializer.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueCourtDto>>(response.bodyAsText()).data
    }

    open suspend fun updateCourt(venueId: String, courtId: String, req: UpdateCourtRequest): VenueCourtDto {
        val response = client.put("venues/$venueId/courts/$courtId") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueCourtDto>>(response.bodyAsText()).data
    }

    open suspend fun getRules(venueId: String): List<PriceRuleDto> {
        val response = client.get("venues/$venueId/price-rules")
        return SbJson.instance.decodeFromString<ApiEnvelope<List<PriceRuleDto>>>(response.bodyAsText()).data
    }

    open suspend fun replaceRules(venueId: String, req: ReplaceRulesRequest): ReplaceRulesResponse {
        // A PUT to price-rules with the full request body. The server's reply is decoded into
        // ReplaceRulesResponse rather than returning the rule list.
        val response = client.put("venues/$venueId/price-rules") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<ReplaceRulesResponse>>(response.bodyAsText()).data
    }

    open suspend fun closeSlots(venueId: String, req: SlotIdsRequest): MutateSlotsResponse {
        // closeSlots and openSlots send the same SlotIdsRequest shape and decode the same
        // MutateSlotsResponse. They differ only in the close or open path segment.
        val response = client.post("venues/$venueId/grid/close") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<MutateSlotsResponse>>(response.bodyAsText()).data
    }

    open suspend fun openSlots(venueId: String, req: SlotIdsRequest): MutateSlotsResponse {
        val response = client.post("venues/$venueId/grid/open") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<MutateSlotsResponse>>(response.bodyAsText()).data
    }

    // ───── Order flow ─────

    open suspend fun placeOrder(venueId: String, slotIds: List<String>): PlaceVenueOrderResponse {
        val response = client.post("venue-orders") {
            contentType(ContentType.Application.Json)
            // The request DTO is built here from venueId and slotIds, so callers pass plain values
            // rather than a PlaceVenueOrderRequest.
            setBody(PlaceVenueOrderRequest(venueId, slotIds))
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<PlaceVenueOrderResponse>>(response.bodyAsText()).data
    }

    open suspend fun simulateSuccess(paymentTxnId: String) {
        // The transaction id travels only in the path; this POST has no request body.
        val response = client.post("payments/$paymentTxnId/simulate-success")
        val text = response.bodyAsText()
        // The body may be empty; only decode the envelope when there is one.
        if (text.isNotBlank()) {
            // The decoded data is discarded. Decoding still throws if the body is not a valid
            // envelope, so a non-blank reply is checked even though nothing is returned.
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
        }
    }

    open suspend fun syncQuery(paymentTxnId: String): Boolean {
        val response = client.post("payments/$paymentTxnId/sync-query")
        // Only the confirmed flag is returned, and any other field of SyncQueryResponseDto is
        // dropped.
        return SbJson.instance.decodeFromString<ApiEnvelope<SyncQueryResponseDto>>(response.bodyAsText()).data.confirmed
    }

    open suspend fun cancel(orderId: String): VenueOrderDto {
        val response = client.post("venue-orders/$orderId/cancel")
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueOrderDto>>(response.bodyAsText()).data
    }

    open suspend fun myOrders(): List<VenueOrderDto> {
        val response = client.get("venue-orders")
        return SbJson.instance.decodeFromString<ApiEnvelope<List<VenueOrderDto>>>(response.bodyAsText()).data
    }

    open suspend fun order(id: String): VenueOrderDto {
        val response = client.get("venue-orders/$id")
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueOrderDto>>(response.bodyAsText()).data
    }

    // ───── Owner order inbox + check-in ─────

    open suspend fun listOwnerOrders(status: String?, venueId: String?): List<VenueOrderDto> {
        val response = client.get("venue-orders/owner") {
            // Each filter is added only when it is non-null. For example, listOwnerOrders(null,
            // null) requests venue-orders/owner with no query string, and listOwnerOrders("paid",
            // null) adds only status=paid.
            if (status != null) parameter("status", status)
            if (venueId != null) parameter("venueId", venueId)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<List<VenueOrderDto>>>(response.bodyAsText()).data
    }

    open suspend fun getOwnerOrder(id: String): VenueOrderDto {
        // Owner lookups use the venue-orders/owner/ prefix, separate from the player-side
        // order(id) path venue-orders/id.
        val response = client.get("venue-orders/owner/$id")
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueOrderDto>>(response.bodyAsText()).data
    }

    open suspend fun checkin(id: String, method: String): VenueOrderDto {
        val response = client.post("venue-orders/$id/checkin") {
            contentType(ContentType.Application.Json)
            // The check-in method string is wrapped in VenueCheckinRequest and sent as the JSON
            // body; the updated order is decoded from the reply.
            setBody(VenueCheckinRequest(method))
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<VenueOrderDto>>(response.bodyAsText()).data
    }
}

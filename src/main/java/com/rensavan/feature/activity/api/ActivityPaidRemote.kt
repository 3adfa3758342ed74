/*
 * Wraps the paid-activity HTTP endpoints (refund and cancel quotes, cancellation, income,
 * eligibility, payout account, orders and simulated payment) as suspend calls on one injected Ktor
 * client. Every call follows the same path: send the request to a relative path, read the whole
 * body as text, decode it with SbJson into ApiEnvelope of the expected DTO, and return its data.
 * The client is the only shared state, and no call depends on another being made first. Every
 * method is open, so a subclass can replace any single call.
 */
package com.rensavan.feature.activity.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.activity.api.dto.ActivityIncomeDto
import com.rensavan.feature.activity.api.dto.ActivityOrderDetailDto
import com.rensavan.feature.activity.api.dto.BindPayoutAccountRequest
import com.rensavan.feature.activity.api.dto.CancelActivityRequest
import com.rensavan.feature.activity.api.dto.CancelQuoteDto
import com.rensavan.feature.activity.api.dto.CancelResultDto
import com.rensavan.feature.activity.api.dto.CancelSignupRequest
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.api.dto.PayoutAccountDto
import com.rensavan.feature.activity.api.dto.PayoutAccountResponse
import com.rensavan.feature.activity.api.dto.PlaceActivityOrderResponse
import com.rensavan.feature.activity.api.dto.RefundQuoteDto
import com.rensavan.feature.activity.api.dto.SignupRequest

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/** 报名 / 取消 / 收款账户的远程接口；响应统一按 envelope.data 解包。 */
open class ActivityPaidRemote(private val client: HttpClient) {

    /**
     * Read-only GET. If the body is not a valid envelope for this DTO, the SerializationException
     * from decodeFromString reaches the caller.
     */
    open suspend fun refundQuote(id: String): RefundQuoteDto =
        SbJson.instance.decodeFromString<ApiEnvelope<RefundQuoteDto>>(
            client.get("activities/$id/refund-quote").bodyAsText()
        ).data

    open suspend fun cancelQuote(id: String): CancelQuoteDto =
        SbJson.instance.decodeFromString<ApiEnvelope<CancelQuoteDto>>(
            client.get("activities/$id/cancel-quote").bodyAsText()
        ).data

    /**
     * The reason is wrapped in CancelActivityRequest and passed to setBody as an object, so the
     * client's installed serialization turns it into JSON.
     */
    open suspend fun cancelActivity(id: String, reason: String): CancelResultDto =
        SbJson.instance.decodeFromString<ApiEnvelope<CancelResultDto>>(
            client.post("activities/$id/cancel") {
                contentType(ContentType.Application.Json)
                setBody(CancelActivityRequest(reason = reason))
            }.bodyAsText()
        ).data

    open suspend fun income(id: String): ActivityIncomeDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ActivityIncomeDto>>(
            client.get("activities/$id/income").bodyAsText()
        ).data

    open suspend fun eligibility(): PaidEligibilityDto =
        SbJson.instance.decodeFromString<ApiEnvelope<PaidEligibilityDto>>(
            client.get("activities/paid-eligibility").bodyAsText()
        ).data

    /**
     * The caller builds the whole request object, and this method forwards it unchanged. The
     * returned data is the payout account the server echoes back.
     */
    open suspend fun bindPayout(req: BindPayoutAccountRequest): PayoutAccountDto =
        SbJson.instance.decodeFromString<ApiEnvelope<PayoutAccountDto>>(
            client.post("me/payout-account") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    open suspend fun payoutAccount(): PayoutAccountResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<PayoutAccountResponse>>(
            client.get("me/payout-account").bodyAsText()
        ).data

    /**
     * The envelope is decoded as CancelResultDto and then thrown away. Decoding still checks the
     * shape of the response, so a malformed body throws even though nothing is returned.
     */
    open suspend fun unbindPayout() {
        SbJson.instance.decodeFromString<ApiEnvelope<CancelResultDto>>(
            client.delete("me/payout-account").bodyAsText()
        ).data
    }

    open suspend fun placeOrder(id: String, req: SignupRequest): PlaceActivityOrderResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<PlaceActivityOrderResponse>>(
            client.post("activities/$id/orders") {
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText()
        ).data

    // 订单详情
    open suspend fun order(orderId: String): ActivityOrderDetailDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ActivityOrderDetailDto>>(
            client.get("activities/orders/$orderId").bodyAsText()
        ).data

    /**
     * This is a POST with no body. Only the order id in the path tells the server which order to
     * query.
     */
    open suspend fun syncQuery(orderId: String): MyActivityOrderDto =
        SbJson.instance.decodeFromString<ApiEnvelope<MyActivityOrderDto>>(
            client.post("activities/orders/$orderId/sync-query").bodyAsText()
        ).data

    // 仅在给出预期退款金额时才发送 JSON 请求体
    open suspend fun cancelSignup(id: String, expectedRefundFen: Int? = null): CancelResultDto =
        SbJson.instance.decodeFromString<ApiEnvelope<CancelResultDto>>(
            client.post("activities/$id/signup/cancel") {
                // For example, cancelSignup(id) posts an empty request with no content type.
                // cancelSignup(id, 1500) sends a CancelSignupRequest carrying 1500.
                if (expectedRefundFen != null) {
                    contentType(ContentType.Application.Json)
                    // The request is encoded to a String with SbJson here rather than left to the
                    // client. This makes the JSON follow SbJson's configuration, the same one used
                    // for decoding.
                    setBody(
                        SbJson.instance.encodeToString(
                            CancelSignupRequest.serializer(),
                            CancelSignupRequest(expectedRefundFen = expectedRefundFen)
                        )
                    )
                }
            }.bodyAsText()
        ).data

    /** 模拟支付成功 [paymentTxnId]；响应体为空时不做解析。*/
    open suspend fun simulatePaid(paymentTxnId: String) {
        val text = client.post("payments/$paymentTxnId/simulate-success").bodyAsText()
        // Bodies that hold only whitespace are skipped as well, not just empty ones.
        if (text.isNotBlank()) {
            // The Unit data is discarded. Decoding here only makes a non-empty body that is not a
            // valid envelope throw.
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
        }
    }
}

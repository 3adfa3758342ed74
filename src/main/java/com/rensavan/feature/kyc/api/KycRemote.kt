/*
 * Calls the identity-verification endpoints through the injected Ktor HttpClient: one GET for
 * status and five JSON POSTs for the verification steps. Each method reads the whole response as
 * text, decodes it with the shared SbJson instance into an ApiEnvelope of the expected type, and
 * returns only that envelope's data. The client is the only state, and nothing here enforces an
 * order between the calls.
 */
package com.rensavan.feature.kyc.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.kyc.api.dto.KycCallbackRequest
import com.rensavan.feature.kyc.api.dto.KycRealPersonInitRequest
import com.rensavan.feature.kyc.api.dto.KycRealPersonInitResponse
import com.rensavan.feature.kyc.api.dto.KycResultResponse
import com.rensavan.feature.kyc.api.dto.KycStartRequest
import com.rensavan.feature.kyc.api.dto.KycStartResponse
import com.rensavan.feature.kyc.api.dto.KycStatusResponse
import com.rensavan.feature.kyc.api.dto.KycThirdPartyRequest
import com.rensavan.feature.kyc.api.dto.KycTwoFactorRequest

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString

/** 实名认证接口 */
open class KycRemote(private val client: HttpClient) {
    /**
     * Sends no request body; if the response text does not match the envelope shape,
     * decodeFromString throws a SerializationException.
     */
    open suspend fun status(): KycStatusResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycStatusResponse>>(client.get("kyc/status").bodyAsText()).data

    /**
     * Marks the body as JSON before setBody, so the client's content negotiation serializes req
     * instead of sending it raw.
     */
    open suspend fun netAuthStart(req: KycStartRequest): KycStartResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycStartResponse>>(
            client.post("kyc/netauth/start") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText(),
        ).data

    /**
     * Yields the same KycResultResponse type as thirdPartyConfirm and twoFactorVerify, so their
     * results can be handled alike.
     */
    open suspend fun netAuthCallback(req: KycCallbackRequest): KycResultResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycResultResponse>>(
            client.post("kyc/netauth/callback") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText(),
        ).data

    /**
     * Follows the same JSON POST and envelope decoding pattern.
     */
    open suspend fun realPersonInit(req: KycRealPersonInitRequest): KycRealPersonInitResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycRealPersonInitResponse>>(
            client.post("kyc/realperson/init") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText(),
        ).data

    /**
     * Posts to a hyphenated path.
     */
    open suspend fun thirdPartyConfirm(req: KycThirdPartyRequest): KycResultResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycResultResponse>>(
            client.post("kyc/third-party/confirm") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText(),
        ).data

    /**
     * Open, like every call here, so a subclass or test double can override it.
     */
    open suspend fun twoFactorVerify(req: KycTwoFactorRequest): KycResultResponse =
        SbJson.instance.decodeFromString<ApiEnvelope<KycResultResponse>>(
            client.post("kyc/two-factor") { contentType(ContentType.Application.Json); setBody(req) }.bodyAsText(),
        ).data
}

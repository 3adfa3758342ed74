/*
 * Wraps the share and referral HTTP endpoints on one shared HttpClient, using relative paths. Each
 * method that returns a value reads the response as text, decodes it with SbJson into an
 * ApiEnvelope of the expected type, and returns only its data. The os value given at construction
 * is sent as an "os" query parameter on every POST here, never on the GETs. The claim and appOpen
 * calls do not read or decode the response.
 */
package com.rensavan.feature.share.data

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.decodeFromString

/** Share and referral requests. */
open class ShareRemote(private val client: HttpClient, private val os: String) {

    open suspend fun create(body: CreateShareBody?): CreateShareResult =
        SbJson.instance.decodeFromString<ApiEnvelope<CreateShareResult>>(
            client.post("shares") {
                parameter("os", os)
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
        ).data

    open suspend fun preview(linkCode: String?, inviteCode: String?): ReferralPreview =
        SbJson.instance.decodeFromString<ApiEnvelope<ReferralPreview>>(
            client.get("referrals/preview") {
                // A null code adds no parameter at all, so calling with both codes null requests
                // the preview with no query string.
                linkCode?.let { parameter("linkCode", it) }
                inviteCode?.let { parameter("inviteCode", it) }
            }.bodyAsText()
        ).data

    /**
     * The code is percent-encoded as a single path part, so characters such as a slash cannot add
     * extra path segments.
     */
    open suspend fun resolve(code: String): ShareResolveResult =
        SbJson.instance.decodeFromString<ApiEnvelope<ShareResolveResult>>(
            client.get("shares/${code.encodeURLPathPart()}").bodyAsText()
        ).data

    /**
     * Returns Unit, and nothing in the response is decoded.
     */
    open suspend fun claim(body: ShareClaimBody?) {
        client.post("shares/claim") {
            parameter("os", os)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    open suspend fun myInvite(): MyInvite =
        SbJson.instance.decodeFromString<ApiEnvelope<MyInvite>>(
            client.get("me/invite").bodyAsText()
        ).data

    /** Reports an APP_OPEN event for the given share code; the response is ignored. */
    open suspend fun appOpen(code: String) {
        // The code is encoded the same way as in resolve before being placed in the path.
        client.post("shares/${code.encodeURLPathPart()}/events") {
            parameter("os", os)
            contentType(ContentType.Application.Json)
            setBody(ShareEventBody(kind = "APP_OPEN"))
        }
    }

    /**
     * Follows the same request and decode shape as create, with a different path and result type.
     */
    open suspend fun send(body: ShareSendBody?): ShareSendResult =
        SbJson.instance.decodeFromString<ApiEnvelope<ShareSendResult>>(
            client.post("shares/send") {
                parameter("os", os)
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
        ).data
}

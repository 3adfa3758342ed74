/*
 * Fetches venue operator data with the injected Ktor client, reads each response body as text,
 * decodes it with SbJson as an ApiEnvelope and returns only its data. The paths carry no host, so
 * the client must supply one.
 */
package com.rensavan.feature.venue.operate

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsResponseDto
import com.rensavan.feature.venue.operate.dto.OperateStatusDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

class VenueOperateRemote(private val client: HttpClient) {

    suspend fun operateStatus(): OperateStatusDto {
        val text = client.get("venues/operate/status").bodyAsText()
        // A decoding failure throws here, and VenueOperateRepository's runCatching turns it into a
        // failed Result.
        val env = SbJson.instance.decodeFromString<ApiEnvelope<OperateStatusDto>>(text)
        return env.data
    }

    internal suspend fun earnings(page: Int): SellerEarningsResponseDto {
        // The page number is put straight into the query, so page 2 requests
        // venues/operate/earnings?page=2.
        val text = client.get("venues/operate/earnings?page=$page").bodyAsText()
        val env = SbJson.instance.decodeFromString<ApiEnvelope<SellerEarningsResponseDto>>(text)
        return env.data
    }
}

/*
 * Fetches one promo page by id over HTTP, decodes the body as an ApiEnvelope with SbJson and
 * returns only its data.
 */
package com.rensavan.feature.promo.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

open class PromoRemote(private val client: HttpClient) {
    /**
     * Decoding errors are not caught here, so they reach the caller.
     */
    open suspend fun get(id: String): PromoPageDto =
        SbJson.instance.decodeFromString<ApiEnvelope<PromoPageDto>>(
            client.get("promo-pages/$id").bodyAsText(),
        ).data
}

/*
 * Fetches the client config over the given HttpClient, decodes the raw response text as an
 * ApiEnvelope wrapping ClientConfigDto, and returns only its payload.
 */
package com.rensavan.feature.config.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.config.api.dto.ClientConfigDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

/** 拉 `GET config`，按 [SbJson] 解析 ApiEnvelope 后解包。
 *
 *  [os] 非空时作为查询参数 `os` 传出。 */
open class AppConfigRemote(
    private val client: HttpClient,
) {
    open suspend fun getConfig(os: String? = null): ClientConfigDto {
        val text = client
            .get("config") { if (os != null) parameter("os", os) }
            .bodyAsText()
        // Malformed or mismatched JSON makes decodeFromString throw rather than return a default.
        return SbJson.instance.decodeFromString<ApiEnvelope<ClientConfigDto>>(text).data
    }
}

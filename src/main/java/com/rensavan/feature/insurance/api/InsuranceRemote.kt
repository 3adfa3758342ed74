package com.rensavan.feature.insurance.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.insurance.api.dto.GrantInsuranceRequest
import com.rensavan.feature.insurance.api.dto.InsuranceGrantDto
import com.rensavan.feature.insurance.api.dto.InsurancePoliciesResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

/**
 * 赠险接口。路径为相对路径，按 client 的 base URL 解析；回包按 ApiEnvelope 解码，只返回 data。
 */
class InsuranceRemote(private val httpClient: HttpClient) {
    /** GET insurance/policies：我的赠险记录。 */
    suspend fun policies(): InsurancePoliciesResponse {
        val text = httpClient.get("insurance/policies").bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<InsurancePoliciesResponse>>(text).data
    }

    /** POST insurance/grants：为一次匹配（matchOrderId）领取赠险。 */
    suspend fun grant(req: GrantInsuranceRequest): InsuranceGrantDto {
        val text = httpClient.post("insurance/grants") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<InsuranceGrantDto>>(text).data
    }
}

/*
 * Registers the guest-mode Koin singletons: a GuestSession whose token fetcher posts the device id
 * to auth/guest through the HttpClient qualified "guestApi", decodes the ApiEnvelope body with
 * SbJson and returns the access token paired with expiresIn, plus a GuestRemote on that same
 * client and a GuestFeatureGate.
 */
package com.rensavan.feature.guest.di

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.api.dto.GuestTokenDto
import com.rensavan.feature.guest.api.dto.GuestTokenRequest
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestSession
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** 游客 Koin 绑定模块。 */
val guestModule = module {
    // 匿名 access-token 仓库
    single<GuestSession> {
        // The client and config are resolved once, when the singleton is built, and the fetch
        // lambda reuses them on every call.
        val client = get<HttpClient>(named("guestApi"))
        val config = get<SbNetworkConfig>()
        GuestSession(fetchToken = {
            // 使用 guestApi 专用 HttpClient 换取游客 token
            val resp = client.post("auth/guest") {
                contentType(ContentType.Application.Json)
                // The device id is read from deviceContext() on each fetch, not when the binding
                // is built.
                setBody(GuestTokenRequest(deviceId = config.deviceContext().deviceId))
            }
            val dto = SbJson.instance.decodeFromString<ApiEnvelope<GuestTokenDto>>(resp.bodyAsText()).data
            dto.accessToken to dto.expiresIn
        })
    }

    single { GuestRemote(get(named("guestApi")), get()) }

    single { GuestFeatureGate() }
}

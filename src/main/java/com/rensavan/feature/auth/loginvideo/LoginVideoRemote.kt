package com.rensavan.feature.auth.loginvideo

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

/** Fetches the login video config (`GET config/login-video`) and unwraps it from the [ApiEnvelope]. */
open class LoginVideoRemote(private val client: HttpClient) {
    /**
     * Decodes the text body with SbJson; a body that does not fit the envelope shape throws
     * instead of returning a config.
     */
    open suspend fun fetch(): LoginVideoConfig =
        SbJson.instance.decodeFromString(
            ApiEnvelope.serializer(LoginVideoConfig.serializer()),
            client.get("config/login-video") { }.bodyAsText(),
        ).data
}

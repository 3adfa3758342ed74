/*
 * Builds Ktor clients that share one configuration: JSON via SbJson, one retry for failing GETs, a
 * per-call diagnostics record, device headers, a base URL, and conversion of non-2xx replies into
 * SbHttpException. Callers supply authentication as a lambda, which installSbDefaults runs after
 * the diagnostics tap and before the device headers. Device context and fingerprint are read from
 * SbNetworkConfig on each request.
 */
package com.rensavan.core.network.ktor

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.core.platform.epochMillis
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import com.rensavan.core.common.error.SbError
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Builds an [HttpClient] with the shared defaults from [installSbDefaults], passing along the
 * auth setup given as [installAuth].
 */
object SbHttpClientFactory {
    fun create(
        config: SbNetworkConfig,
        installAuth: HttpClientConfig<*>.() -> Unit = {},
    ): HttpClient = HttpClient {
        installSbDefaults(config, installAuth)
    }
}

/**
 * Defaults every client shares: JSON negotiation, one retry on 5xx for GETs,
 * a diagnostics tap, device headers, the base URL and response validation
 * (decode the error envelope into [SbHttpException]); in debug builds,
 * header logging. Auth is added via [installAuth].
 */
@OptIn(ExperimentalUuidApi::class)
fun HttpClientConfig<*>.installSbDefaults(
    config: SbNetworkConfig,
    installAuth: HttpClientConfig<*>.() -> Unit = {},
) {
    // Ktor's own status check is off; the validator below decides which replies throw.
    expectSuccess = false
    install(ContentNegotiation) {
        json(SbJson.instance)
    }
    install(HttpRequestRetry) {
        // Example: a GET answered 503 is sent once more after 200 ms; a POST answered 503 is not
        // retried.
        maxRetries = 1
        retryIf { _, response ->
            response.call.request.method == HttpMethod.Get && response.status.value in 500..599
        }
        constantDelay(millis = 200, randomizationMs = 0)
    }
    if (config.isDebug) {
        install(Logging) {
            level = LogLevel.HEADERS
        }
    }
    // Records method, redacted path, status (or error type) and latency of every call.
    install(createClientPlugin("SbDiagTap") {
        on(Send) { request ->
            val path = redactDiagPath("/" + request.url.encodedPathSegments.filter { it.isNotEmpty() }.joinToString("/"))
            val method = request.method.value
            val start = epochMillis()
            try {
                val call = proceed(request)
                DiagRecorder.net(method, path, call.response.status.value, epochMillis() - start)
                call
            } catch (t: Throwable) {
                // Failures record no status, only the exception's class name, and are rethrown so
                // callers still see them.
                DiagRecorder.net(method, path, status = null, elapsedMs = epochMillis() - start, failure = t::class.simpleName ?: "Throwable")
                throw t
            }
        }
    })

    installAuth()
    install(createClientPlugin("SbDeviceHeaders") {
        onRequest { request, _ ->
            val device = config.deviceContext()
            request.header("X-Device-Id", device.deviceId)
            request.header("X-App-Version", device.appVersion)
            request.header("X-OS-Version", device.osVersion)
            request.header("X-Device-Model", device.deviceModel)
            // The first 16 characters of the hyphenated UUID text, so this id includes hyphens.
            request.header("X-Trace-Id", Uuid.random().toString().take(16))
            if (request.method != HttpMethod.Get) {
                // Only non-GET requests carry the fingerprint, and none is sent while current()
                // returns null.
                config.fingerprint.current()?.let { request.header("X-Fingerprint", it) }
            }
        }
    })
    defaultRequest {
        url(config.baseUrl)
    }
    HttpResponseValidator {
        validateResponse { response ->
            val status = response.status.value
            if (status in 200..299) return@validateResponse
            // A body that cannot be read is treated as empty and falls through to the fallback
            // error.
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            val error = runCatching {
                SbJson.instance.decodeFromString(SbErrorEnvelope.serializer(), body).error
            }.getOrNull() ?: SbError(code = statusToErrorCode(status), message = body.ifBlank { "请求失败 ($status)" })
            throw SbHttpException(status, error)
        }
    }
}

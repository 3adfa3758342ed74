package com.rensavan.feature.auth.loginvideo

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.http.contentLength
import io.ktor.http.isSuccess

/**
 * Fetches the reel bytes with a plain GET on a client created per download
 * and closed afterwards.
 *
 * The advertised `Content-Length` is checked up front and the materialised
 * size is checked again after reading. Non-2xx responses, empty bodies and
 * oversized payloads collapse to `null`.
 */
class KtorLoginVideoDownloader(
    private val clientFactory: () -> HttpClient,
    private val maxBytes: Long = 12L * 1024 * 1024,
) : LoginVideoDownloader {

    override suspend fun download(url: String): ByteArray? {
        val client = clientFactory()
        return try {
            // The body must be read inside the execute block, which ends the response when it
            // returns.
            client.prepareGet(url).execute { response ->
                if (!response.status.isSuccess()) return@execute null
                val contentLength = response.contentLength()
                if (contentLength != null && contentLength > maxBytes) return@execute null
                val bytes = response.body<ByteArray>()
                // Content-Length can be missing or understated, so the size read is checked too; a
                // zero-byte body is rejected as well.
                if (bytes.isEmpty() || bytes.size.toLong() > maxBytes) null else bytes
            }
        } finally {
            // Runs even if execute throws, so the client made for this call is always closed.
            client.close()
        }
    }
}

package com.rensavan.core.network.ktor

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

/** Decodes the response body as an [ApiEnvelope] and returns its `data`. */
suspend inline fun <reified T> io.ktor.client.statement.HttpResponse.sbBody(): T =
    SbJson.instance.decodeFromString<ApiEnvelope<T>>(bodyAsText()).data

/**
 * Nullable decode for empty-body (e.g. 204) responses: returns null when the body is blank,
 * otherwise decodes the envelope and returns its `data`.
 */
suspend inline fun <reified T> io.ktor.client.statement.HttpResponse.sbBodyOrNull(): T? {
    val text = bodyAsText()
    // A whitespace-only body also counts as empty.
    if (text.isBlank()) return null
    return SbJson.instance.decodeFromString<ApiEnvelope<T>>(text).data
}

/**
 * Decodes with sbBody, so an empty response throws; use sbBodyOrNull on the raw response instead.
 */
suspend inline fun <reified T> io.ktor.client.HttpClient.sbGet(
    urlPath: String,
    block: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {},
): T = get(urlPath, block).sbBody()

suspend inline fun <reified T> io.ktor.client.HttpClient.sbPost(
    urlPath: String,
    block: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {},
): T = post(urlPath, block).sbBody()

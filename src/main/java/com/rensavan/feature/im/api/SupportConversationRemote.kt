package com.rensavan.feature.im.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens a support conversation. POST support/conversation returns `{data: {id}}`; the id of the
 * conversation is returned.
 *
 * Answers on the main thread: both callers (the banner runner and the order detail) navigate to
 * the chat right after it, and a caller whose scope is not confined to the main thread would
 * otherwise go on on the network thread, where navigating fails.
 */
open class SupportConversationRemote(private val client: HttpClient) {
	open suspend fun open(): String = withContext(Dispatchers.Main) {
		val raw = client.post("support/conversation").bodyAsText()
		// A body that does not match the envelope shape makes decodeFromString throw, and nothing
		// here catches it.
		SbJson.instance.decodeFromString(
			ApiEnvelope.serializer(SupportConversationDto.serializer()),
			raw,
		).data.id
	}
}

package com.rensavan.feature.im.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText

/**
 * Opens a support conversation. POST support/conversation returns `{data: {id}}`; the id of the
 * conversation is returned.
 */
open class SupportConversationRemote(private val client: HttpClient) {
	open suspend fun open(): String {
		val raw = client.post("support/conversation").bodyAsText()
		// A body that does not match the envelope shape makes decodeFromString throw, and nothing
		// here catches it.
		return SbJson.instance.decodeFromString(
			ApiEnvelope.serializer(SupportConversationDto.serializer()),
			raw,
		).data.id
	}
}

/*
 * Calls the user's emergency-contact and SOS endpoints through the injected Ktor client. Each
 * method reads the response as text, decodes it with the shared SbJson instance into an
 * ApiEnvelope of the expected type, and returns that envelope's data. The class keeps no state of
 * its own, so its methods can be called in any order.
 */
package com.rensavan.feature.safety.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.safety.api.dto.CreateContactRequest
import com.rensavan.feature.safety.api.dto.EmergencyContactDto
import com.rensavan.feature.safety.api.dto.EmergencyContactsResponse
import com.rensavan.feature.safety.api.dto.SosRequest
import com.rensavan.feature.safety.api.dto.SosResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

class SafetyRemote(private val client: HttpClient) {
    suspend fun listContacts(): EmergencyContactsResponse {
        // A body that does not match the envelope shape makes decodeFromString throw, and the
        // exception leaves this suspend call.
        val text = client.get("me/emergency-contacts").bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<EmergencyContactsResponse>>(text).data
    }

    suspend fun addContact(req: CreateContactRequest): EmergencyContactDto {
        // The request DTO is passed as the body and sent with a JSON content type.
        val text = client.post("me/emergency-contacts") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<EmergencyContactDto>>(text).data
    }

    suspend fun deleteContact(id: String) {
        val text = client.delete("me/emergency-contacts/$id").bodyAsText()
        // The server may answer with an empty body; only a non-blank one is parsed.
        if (text.isNotBlank()) {
            // The decoded data is discarded, so this step only checks that a non-blank body parses
            // as an envelope.
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(text).data
        }
    }

    /** POST me/sos. */
    suspend fun triggerSos(req: SosRequest): SosResponse {
        val text = client.post("me/sos") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText()
        return SbJson.instance.decodeFromString<ApiEnvelope<SosResponse>>(text).data
    }
}

/*
 * Runs each remote safety call inside runCatching. Any failure goes through mapThrowable in
 * recoverCatching, which keeps the Result failed with the mapped error, and onFailure then logs it
 * if it is an SbErrorException. The methods share no state and only map response objects onto
 * EmergencyContact, Unit or an id.
 */
package com.rensavan.feature.safety.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.safety.api.SafetyRemote
import com.rensavan.feature.safety.api.dto.CreateContactRequest
import com.rensavan.feature.safety.api.dto.SosRequest
import com.rensavan.feature.safety.data.model.EmergencyContact

/**
 * Repository pro emergency contacty + SOS trigger.
 *
 * Chyby se převedou přes mapThrowable (vždy hází) a SbErrorException se zapíše do DiagRecorderu.
 */
open class SafetyRepository(private val remote: SafetyRemote) {
    /**
     * Only this method is open, besides the class, so a subclass can replace listing but not the
     * other calls.
     */
    open suspend fun listContacts(): Result<List<EmergencyContact>> = runCatching {
        // Contacts keep the order the remote returns; sortOrder is copied but not used to sort.
        remote.listContacts().contacts.map {
            EmergencyContact(id = it.id, name = it.name, phone = it.phone, sortOrder = it.sortOrder)
        }
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun addContact(name: String, phone: String): Result<EmergencyContact> = runCatching {
        val dto = remote.addContact(CreateContactRequest(name, phone))
        EmergencyContact(id = dto.id, name = dto.name, phone = dto.phone, sortOrder = dto.sortOrder)
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun deleteContact(id: String): Result<Unit> = runCatching {
        remote.deleteContact(id)
        // Returning Unit explicitly fixes the type to Result<Unit>, whatever deleteContact
        // returns.
        Unit
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /** Spustí SOS s GPS polohou (nullable) a textovým blurbem, vrací id SOS. */
    suspend fun triggerSos(
        latitude: Double?,
        longitude: Double?,
        locationText: String?,
    ): Result<String> = runCatching {
        // Null coordinates or text are sent as they are, and only the response id is kept.
        remote.triggerSos(SosRequest(latitude = latitude, longitude = longitude, locationText = locationText)).id
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
}

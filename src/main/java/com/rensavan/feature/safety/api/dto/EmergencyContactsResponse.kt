/*
 * Serializable wrapper that puts the EmergencyContactDto list under a required contacts key.
 */
package com.rensavan.feature.safety.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmergencyContactsResponse(
    val contacts: List<EmergencyContactDto>,
)

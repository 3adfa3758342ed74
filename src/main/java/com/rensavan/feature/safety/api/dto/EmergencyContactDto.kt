/*
 * Serializable contact record; kotlinx requires all four fields, since none has a default.
 */
package com.rensavan.feature.safety.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmergencyContactDto(
    val id: String,
    val name: String,
    val phone: String,
    val sortOrder: Int,
)

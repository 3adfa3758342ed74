/*
 * Serializable SOS reply; id and createdAt are both required, having no defaults.
 */
package com.rensavan.feature.safety.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SosResponse(
    val id: String,
    val createdAt: Long
)

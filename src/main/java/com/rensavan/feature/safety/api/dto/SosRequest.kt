/*
 * Serializable SOS payload whose coordinates and location text all default to null.
 */
package com.rensavan.feature.safety.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SosRequest(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationText: String? = null
)

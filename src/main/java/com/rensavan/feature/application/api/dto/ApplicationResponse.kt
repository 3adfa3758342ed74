/*
 * Serializable application reply carrying id, status as a plain string, and expiresAt as a Long.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationResponse(
    val id: String,
    val status: String,
    val expiresAt: Long,
)

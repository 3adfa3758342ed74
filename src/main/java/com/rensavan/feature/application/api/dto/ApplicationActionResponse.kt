/*
 * Serializable result of an application action; conversationId falls back to null when the field
 * is absent.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationActionResponse(
    val id: String,
    val status: String,
    val conversationId: String? = null,
)

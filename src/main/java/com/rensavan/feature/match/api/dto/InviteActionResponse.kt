/*
 * Serializable result of an invite action; conversationId falls back to null when absent.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InviteActionResponse(
    val id: String,
    val status: String,
    val conversationId: String? = null,
)

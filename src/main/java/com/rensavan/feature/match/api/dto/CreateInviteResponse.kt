/*
 * Serializable result of creating an invite: its id, status and a Long expiry value.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateInviteResponse(
    val id: String,
    val status: String,
    val expiresAt: Long,
)

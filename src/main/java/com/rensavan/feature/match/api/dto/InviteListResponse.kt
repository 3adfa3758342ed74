/*
 * Serializable wrapper pairing a list of InviteDto with a hasMore flag.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InviteListResponse(
    val invites: List<InviteDto>,
    val hasMore: Boolean,
)

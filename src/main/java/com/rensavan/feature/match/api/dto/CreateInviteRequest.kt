/*
 * Serializable data for creating an invite: a target user and sport type, plus optional schedule,
 * location, route, venue and payment fields.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

/**
 * Only toUserId and sportType have no default, so decoding fails without them; every other
 * property defaults to null and may be left out of the input.
 */
@Serializable
data class CreateInviteRequest(
    val toUserId: String,
    val sportType: String,
    val note: String? = null,
    val scheduledAtMs: Long? = null,
    val locationKind: String? = null,
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val routeId: String? = null,
    val venueId: String? = null,
    val venueOrderId: String? = null,
    val payMode: String? = null,
)

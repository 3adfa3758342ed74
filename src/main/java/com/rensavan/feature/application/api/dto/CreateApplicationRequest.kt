/*
 * Holds a serializable payload tied to one femaleUid, with optional scheduling, location, route,
 * venue and payment fields.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

/**
 * Only femaleUid has no default, so decoding fails without it; every other property may be omitted
 * and then stays null.
 */
@Serializable
data class CreateApplicationRequest(
    val femaleUid: String,
    val suggestedTextId: String? = null,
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

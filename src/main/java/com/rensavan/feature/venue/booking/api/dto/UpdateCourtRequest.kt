/*
 * Serializable court update; both fields are nullable and default to null, so either may be
 * omitted.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCourtRequest(
    val name: String? = null,
    val enabled: Boolean? = null,
)

package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

/**
 * Request body for creating a coach booking request.
 *
 * Start and end times are given in milliseconds.
 */
@Serializable
data class CreateRequestRequest(
    val coachId: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val note: String? = null,
)

/*
 * Serializable record of one coach booking slot, holding its identifiers, start and end times,
 * price, and a free-form status string.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SlotDto(
    val id: String,
    val coachId: String,
    val coachUid: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val priceFen: Int,
    val status: String,
)

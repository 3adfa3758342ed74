/*
 * Holds one coach booking request for serialization: coach and buyer identifiers, price, status
 * and Long millisecond times.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

/**
 * Only note and orderId have defaults, so decoding fails when any other field is absent.
 */
@Serializable
data class CoachRequestDto(
    val id: String,
    val coachId: String,
    val coachUid: String,
    val buyerUid: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val note: String? = null,
    val priceFen: Int,
    val status: String,
    val orderId: String? = null,
    val createdAtMillis: Long,
    val expiresAtMillis: Long,
)

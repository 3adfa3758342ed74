/*
 * Carries one coach booking order as a kotlinx-serializable value, with money as Int fen amounts
 * and times as millisecond Longs.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

/**
 * slotId, requestId and payRef default to null, so input missing those keys still decodes; every
 * other field must be present.
 */
@Serializable
data class OrderDto(
    val id: String,
    val slotId: String? = null,
    val requestId: String? = null,
    val coachUid: String,
    val buyerUid: String,
    val amountFen: Int,
    val platformFeeFen: Int,
    val status: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val payRef: String? = null,
    val createdAtMillis: Long,
)

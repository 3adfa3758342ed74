/*
 * Holds one venue order as a kotlinx-serializable record, with its amounts, status, time values
 * and a list of line items.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

/**
 * Each nullable field and items has a default, so decoding accepts input that omits them; every
 * other field must be present.
 */
@Serializable
data class VenueOrderDto(
    val id: String,
    val slotId: String? = null,
    val venueId: String,
    val buyerUid: String,
    val ownerUid: String,
    val amountFen: Int,
    val platformFeeFen: Int,
    val status: String,
    val refundAmountFen: Int? = null,
    val payRef: String? = null,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val createdAtMillis: Long,
    val checkinAtMillis: Long? = null,
    val checkinMethod: String? = null,
    val items: List<VenueOrderItemDto> = emptyList(),
)

/*
 * Serializable request body that carries only a list of slot ID strings.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SlotIdsRequest(val slotIds: List<String>)

/*
 * Serializable reply to a slot change, carrying only the integer `changed`.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MutateSlotsResponse(val changed: Int)

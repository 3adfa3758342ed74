/*
 * Serializable response whose only field is the boolean confirmed flag.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncQueryResponseDto(val confirmed: Boolean)

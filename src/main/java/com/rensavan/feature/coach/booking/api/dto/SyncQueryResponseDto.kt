/*
 * Serializable reply to a sync query that carries only a single boolean confirmed flag.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncQueryResponseDto(
    val confirmed: Boolean,
)

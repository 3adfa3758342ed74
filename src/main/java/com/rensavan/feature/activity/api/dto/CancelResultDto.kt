/*
 * Serializable outcome of a cancellation, defaulting to success with zero fen refunded.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelResultDto(
    val ok: Boolean = true,
    val refundFen: Int = 0,
)

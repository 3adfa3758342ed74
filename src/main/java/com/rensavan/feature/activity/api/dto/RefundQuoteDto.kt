package com.rensavan.feature.activity.api.dto

import com.rensavan.feature.activity.paid.RefundPolicy
import kotlinx.serialization.Serializable

/**
 * Refund-quote preview.
 *
 *   - [pct]: refund share as percent.
 *   - [amountFen]: refund amount in fen.
 *   - [tierIndex]: which tier matched; optional, null when absent.
 *   - [hoursBefore]: hours before start.
 */
@Serializable
data class RefundQuoteDto(
    val cancellable: Boolean,
    val pct: Int,
    val amountFen: Int,
    /** Total paid amount in fen. */
    val paidFen: Int,
    val remainingFen: Int,
    val reason: String,
    val tierIndex: Int? = null,
    val hoursBefore: Double,
    val refundPolicy: RefundPolicy,
)

/*
 * Serializable pair of Int fen totals: pending settlement and settled this month.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MyActivitySummaryDto(
    val pendingSettlementFen: Int,
    val settledThisMonthFen: Int,
)

/*
 * Kotlinx-serializable earnings summary made of five Long fields: today's gross and order count,
 * the month's gross, and the pending and paid-out payout amounts.
 */
package com.rensavan.feature.profile.seller.earnings.api

import kotlinx.serialization.Serializable

@Serializable
data class SellerEarningsSummaryDto(
    val todayGrossFen: Long,
    val todayOrderCount: Long,
    val monthGrossFen: Long,
    val pendingPayoutFen: Long,
    val paidOutFen: Long,
)

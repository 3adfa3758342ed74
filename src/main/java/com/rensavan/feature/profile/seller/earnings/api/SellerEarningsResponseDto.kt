/*
 * Kotlinx-serializable payload that holds one earnings summary, a list of ledger items and the
 * hasMore flag.
 */
package com.rensavan.feature.profile.seller.earnings.api

import kotlinx.serialization.Serializable

@Serializable
data class SellerEarningsResponseDto(
    val summary: SellerEarningsSummaryDto,
    val items: List<SellerLedgerItemDto>,
    val hasMore: Boolean,
)

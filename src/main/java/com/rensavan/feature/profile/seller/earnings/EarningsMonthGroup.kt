package com.rensavan.feature.profile.seller.earnings

import com.rensavan.feature.profile.seller.earnings.api.SellerLedgerItemDto

/**
 * Holds one calendar month of ledger items with their summed payee amount in fen.
 */
data class EarningsMonthGroup(
    val year: Int,
    val month: Int,
    val totalPayeeAmountFen: Long,
    val items: List<SellerLedgerItemDto>,
)

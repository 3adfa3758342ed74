package com.rensavan.feature.profile.seller.earnings

import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsSummaryDto
import com.rensavan.feature.profile.seller.earnings.api.SellerLedgerItemDto

/**
 * Immutable snapshot of the earnings screen, starting in loading with no error, summary or ledger
 * items; every field is a val, so copy it to change state.
 */
data class EarningsUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val error: String? = null,
    val summary: SellerEarningsSummaryDto? = null,
    val items: List<SellerLedgerItemDto> = emptyList(),
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
)

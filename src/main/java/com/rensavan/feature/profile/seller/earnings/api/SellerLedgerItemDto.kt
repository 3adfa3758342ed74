/*
 * Serializable record of one seller ledger entry: amounts in fen, payout status and timestamps.
 */
package com.rensavan.feature.profile.seller.earnings.api

import kotlinx.serialization.Serializable

/**
 * Fields that default to null may be missing from decoded input.
 */
@Serializable
data class SellerLedgerItemDto(
    val bizType: String,
    val bizOrderId: String,
    val grossFen: Int,
    val platformFeeFen: Int,
    val payeeAmountFen: Int,
    val payoutStatus: String,
    val settledAtMillis: Long,
    val paidOutAtMillis: Long? = null,
    val orderStartAtMillis: Long? = null,
    val venueName: String? = null,
)

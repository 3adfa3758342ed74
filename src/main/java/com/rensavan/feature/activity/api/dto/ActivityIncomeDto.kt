/*
 * Holds one activity's income figures in fen, its commission and payout amounts, and its
 * settlement status, with optional settlement times, payout account and per-line entries.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class ActivityIncomeDto(
  val activityId: String,
  val title: String,
  val startAt: Long,
  val feeFen: Int,
  val paidCount: Int,
  val grossFen: Int,
  val refundedFen: Int,
  val retainedFen: Int,
  val commissionRatePct: Int,
  val platformFeeFen: Int,
  val payoutFen: Int,
  val settleStatus: String,
  val settleAt: Long? = null,
  val settledAt: Long? = null,
  val payoutAccount: PayoutAccountDto? = null,
  val lines: List<IncomeLineDto> = emptyList(),
  val finishedAt: Long? = null,
)

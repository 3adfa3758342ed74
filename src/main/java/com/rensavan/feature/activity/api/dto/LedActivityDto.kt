/*
 * Serializable record pairing an ActivityItemDto with fen amounts, pending reviews and settlement
 * state.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LedActivityDto(
    val activity: ActivityItemDto,
    val collectedFen: Int,
    val pendingReviewCount: Int,
    val settleStatus: String,
    val payoutFen: Int,
    val settleAt: Long? = null,
    val settledAt: Long? = null,
)

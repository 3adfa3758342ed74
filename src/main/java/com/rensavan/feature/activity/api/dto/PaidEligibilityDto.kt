package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/** 收费活动信息 + 收款账户 KYC 前置门槛聚合。 */
@Serializable
data class PaidEligibilityDto(
    val paidEnabled: Boolean,
    val kycVerified: Boolean,
    val payoutAccount: PayoutAccountDto? = null,
    val commissionRatePct: Int,
    val feeMinFen: Int,
    val feeMaxFen: Int,
    val payHoldMinutes: Int,
)

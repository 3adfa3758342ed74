package com.rensavan.feature.activity.paid.income

import com.rensavan.feature.activity.api.dto.ActivityIncomeDto

/** 收款入账页状态。 */
data class IncomeUi(
    val loading: Boolean = true,
    val income: ActivityIncomeDto? = null,
    val error: String? = null,
    // 活动本身状态，用于状态头徽标。
    val activityStatus: String? = null,
)

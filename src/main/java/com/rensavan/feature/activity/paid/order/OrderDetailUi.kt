package com.rensavan.feature.activity.paid.order

import com.rensavan.feature.activity.api.dto.ActivityOrderDetailDto

/** 订单详情页 UI 状态。 */
data class OrderDetailUi(
    val loading: Boolean = true,
    val detail: ActivityOrderDetailDto? = null,
    val error: String? = null,
)

package com.rensavan.feature.activity.api.dto

import com.rensavan.feature.activity.paid.RefundPolicy
import kotlinx.serialization.Serializable

/**
 * 订单详情
 */
@Serializable
data class ActivityOrderDetailDto(
    val order: MyActivityOrderDto,
    val activityId: String,
    val activityTitle: String,
    val startAt: Long,
    val refundPolicy: RefundPolicy,
    val bibNo: Int? = null,
    val refunds: List<RefundRecordDto> = emptyList(),
    val tradeNo: String? = null,
)

package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/** 取消预览。 */
@Serializable
data class CancelQuoteDto(
    val fullRefundCount: Int,
    val fullRefundFen: Int,
    val topUpCount: Int,
    val topUpFen: Int,
    val totalFen: Int,
)

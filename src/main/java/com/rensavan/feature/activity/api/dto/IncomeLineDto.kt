package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/** 收入流水一条。 */
@Serializable
data class IncomeLineDto(
    val uid: String,
    val nickname: String? = null,
    val bibNo: Int? = null,
    val amountFen: Int,
    val refundedFen: Int,
    val status: String,
    val paidAt: Long? = null,
    val orderId: String = "",
)

package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/** 退款记录条目。 */
@Serializable
data class RefundRecordDto(
    val id: String,
    val amountFen: Int,
    val reason: String,
    val status: String,
    val createdAt: Long,
    val doneAt: Long? = null,
)

/*
 * Carries one order's amounts, status and times through kotlinx serialization; paidAt and
 * refundSucceededFen fall back to null when absent.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MyActivityOrderDto(
    val orderId: String,
    val amountFen: Int,
    val refundedFen: Int,
    val status: String,
    val holdExpiresAt: Long,
    val paidAt: Long? = null,
    val refundSucceededFen: Int? = null,
)

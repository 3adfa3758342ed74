/*
 * Serializable request holding identity and Alipay details for binding a payout account.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BindPayoutAccountRequest(
    val realName: String,
    val idNo: String,
    val alipayAccount: String,
) {
    /**
     * Replaces the generated data-class toString so logs show no field values.
     */
    override fun toString(): String = "BindPayoutAccountRequest(***)"
}

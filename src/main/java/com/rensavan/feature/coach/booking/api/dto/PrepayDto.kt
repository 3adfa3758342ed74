/*
 * Serializable payment data with a required transaction id, plus a ref and string params that
 * default to null when absent.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PrepayDto(
    val paymentTxnId: String,
    val prepayRef: String? = null,
    val prepayParams: Map<String, String>? = null,
)

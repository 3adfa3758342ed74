/*
 * Serializable prepay data: transaction id, reference, and string parameters that default to an
 * empty map.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityPrepayDto(
    val paymentTxnId: String,
    val prepayRef: String,
    val prepayParams: Map<String, String> = emptyMap(),
)

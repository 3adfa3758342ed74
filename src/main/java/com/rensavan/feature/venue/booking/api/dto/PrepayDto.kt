package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

/** 预付款信息。 */
@Serializable
data class PrepayDto(
    /** 预付交易号 */
    val paymentTxnId: String,
    /** 预付流水引用，可为空 */
    val prepayRef: String? = null,
    /** 预付参数键值对，可为空 */
    val prepayParams: Map<String, String>? = null,
)

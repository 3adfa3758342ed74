package com.rensavan.feature.venue.booking.order

import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

/** 预约订单页 UI 状态 */
data class VenueBookingUiState(
    /** 功能未开放 */
    val featureOff: Boolean = false,
    /** 当前订单 */
    val currentOrder: VenueOrderDto? = null,
    /** 待支付的交易号 */
    val pendingPaymentTxnId: String? = null,
    /** 付款中 */
    val paying: Boolean = false,
    /** 已付款 */
    val paid: Boolean = false,
    /** 错误文案 */
    val error: String? = null,
)

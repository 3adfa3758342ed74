package com.rensavan.feature.activity.paid.order

/** 渲染用的头卡三行（kicker / 大金额 / 副行）。 */
data class OrderHeader(val kicker: String, val big: String, val sub: String)

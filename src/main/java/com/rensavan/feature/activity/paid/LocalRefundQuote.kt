package com.rensavan.feature.activity.paid

/** Local refund preview helper. */
data class LocalRefundQuote(
    val pct: Int,
    val amountFen: Int,
    val tierIndex: Int?,
    val hoursBefore: Double,
)

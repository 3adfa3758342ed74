/*
 * Estimates a refund locally from the time left before the start, and checks whether cancelling is
 * still allowed.
 */
package com.rensavan.feature.venue.booking.order

/**
 * 已支付订单取消的「预估退款」—— 纯函数，本地预估：
 * 距开始时刻超过 fullHours 小时 → 全额退 amountFen；否则退 partialPct%。
 */
fun estimateRefundFen(
    amountFen: Int,
    startAtMs: Long,
    nowMs: Long,
    fullHours: Int = 24,
    partialPct: Int = 50,
): Int {
    val freeBeforeMs = fullHours * 3_600_000L
    // 恰好等于阈值时仍全额退款
    return if (nowMs > startAtMs - freeBeforeMs) {
        // Integer division truncates, so 999 fen at 50% gives 499.
        amountFen * partialPct / 100
    } else {
        amountFen
    }
}

/** 是否在时段开始前 */
fun canCancelBeforeStart(startAtMs: Long, nowMs: Long): Boolean = nowMs < startAtMs

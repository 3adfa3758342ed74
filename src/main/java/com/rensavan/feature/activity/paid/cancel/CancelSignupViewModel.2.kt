package com.rensavan.feature.activity.paid.cancel

import com.rensavan.core.common.api.SbErrorException

/** 拆出后端业务码与用户可读文案（优先后端 message，空则退到 [fallback]）。 */
private inline fun errorOf(
    e: Throwable,
    fallback: (String?) -> String,
): Pair<String?, String> {
    val error = (e as? SbErrorException)?.error
    val code = error?.code
    // A blank backend message counts as absent. Other exception types give a null code and
    // fallback text.
    val msg = error?.message?.takeIf { it.isNotBlank() } ?: fallback(code)
    return code to msg
}

/** 按后端业务码给兜底文案，不识别时给通用提示。 */
internal fun cancelFallbackMessage(
    code: String?,
): String = when (code) {
    "ACTIVITY_ORDER_NOT_FOUND" -> "订单不存在"
    "ACTIVITY_REFUND_NOT_ALLOWED" -> "当前不能退款，活动可能已开始或已结算"
    "ACTIVITY_REFUND_QUOTE_REQUIRED", "ACTIVITY_REFUND_QUOTE_CHANGED" -> "退款金额已变化，请确认新的金额"
    "ACTIVITY_PAYMENT_JUST_ARRIVED" -> "付款刚刚到账，请确认退款金额"
    "ACTIVITY_STATUS_CONFLICT" -> "操作冲突，请刷新后重试"
    else -> "取消失败，请重试"
}

/**
 * 把小时数换成「x 天 y 小时」或「x 小时 y 分」。
 * 不足一分钟的部分舍去，负数按 0 算。
 */
internal fun durationLabel(
    hours: Double,
): String {
    val totalMin = (hours * 60).toLong().coerceAtLeast(0)
    val days = totalMin / (24 * 60)
    val remHours = (totalMin % (24 * 60)) / 60
    val mins = totalMin % 60
    return when {
        // Minutes are dropped once there is a whole day: 25.5 hours is 1530 min, shown as "1 天 1
        // 小时".
        days > 0 -> "$days 天 $remHours 小时"
        else -> "$remHours 小时 $mins 分"
    }
}

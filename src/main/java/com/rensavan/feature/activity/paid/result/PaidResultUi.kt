package com.rensavan.feature.activity.paid.result

/**
 * 付费报名结果页的 UI 状态。
 */
data class PaidResultUi(
    val loading: Boolean = true,
    val activityId: String = "",
    val confirmed: Boolean = false,
    val gray: Boolean = false,
    val kicker: String = "",
    val headline: String = "",
    val bandTitle: String = "",
    val bandDate: String = "",
    val no: String = "---",
    val myName: String = "",
    val startLine: String = "",
    val footLeft: String = "",
    val footRight: String = "",
    val refundLine: String = "",
    val paidFen: Int = 0,
    val orderId: String? = null,
    val sport: String = "",
    val loadFailed: Boolean = false,
)

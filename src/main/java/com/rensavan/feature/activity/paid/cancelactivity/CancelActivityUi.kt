package com.rensavan.feature.activity.paid.cancelactivity

import com.rensavan.feature.activity.api.dto.CancelQuoteDto

/** 取消活动 VM 的 UI 快照。 */
data class CancelActivityUi(
    /** 正在拉报价。 */
    val loading: Boolean = true,
    /** 取消报价；null = 还没到或拉取失败。 */
    val quote: CancelQuoteDto? = null,
    /** 取消理由，默认 [CANCEL_REASONS] 首项。 */
    val reason: String = CANCEL_REASONS.first(),
    /** 正在提交取消。 */
    val submitting: Boolean = false,
    /** 已成功取消。 */
    val done: Boolean = false,
    /** 取消提交失败的文案；null 表示没有错误。 */
    val error: String? = null,
    /** 报价拉取失败，与 [error]（取消提交失败）分开。 */
    val loadFailed: Boolean = false,
)

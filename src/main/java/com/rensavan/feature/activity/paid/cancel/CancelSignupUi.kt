package com.rensavan.feature.activity.paid.cancel

import com.rensavan.feature.activity.api.dto.RefundQuoteDto

/**
 * 报名/退款页 UI 状态。
 *
 * 退款只读报价 [RefundQuoteDto] 加载成功后展示退款预览；取消成功后
 * [doneRefundFen] 非空，Screen 走完成态。[error] 非空时按 [errorCode] 分支渲染。
 *
 * @param nowMs 报价加载时刻的 epoch 毫秒（由注入的时钟提供，便于测试）。
 */
data class CancelSignupUi(
    val loading: Boolean = true,
    val quote: RefundQuoteDto? = null,
    val nowMs: Long = 0L,
    val submitting: Boolean = false,
    /** 取消成功后的退款金额(fen)；非空 = 完成态。 */
    val doneRefundFen: Int? = null,
    val error: String? = null,
    /** 服务端错误码（用于分支展示）。 */
    val errorCode: String? = null,
)

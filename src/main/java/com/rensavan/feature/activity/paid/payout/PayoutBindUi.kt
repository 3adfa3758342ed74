/*
 * Holds the immutable state of a payout-account binding screen: the bound account, the form
 * fields, consent, and flags for loading, submitting, unbinding and failures. Its string form
 * lists only a few status flags and shows the error as a boolean, so form values and the account
 * never appear.
 */
package com.rensavan.feature.activity.paid.payout

import com.rensavan.feature.activity.api.dto.PayoutAccountDto

/**
 * The defaults describe the first frame: loading, with the form shown, no account bound and
 * consent not given.
 */
data class PayoutBindUi(
    val loading: Boolean = true,
    // 已绑定账户；null=未绑定
    val current: PayoutAccountDto? = null,
    // true=展示表单；false=展示已绑定只读态
    val editing: Boolean = true,

    // 表单
    val name: String = "",
    val idNo: String = "",
    val account: String = "",

    // 协议勾选同意
    val agreed: Boolean = false,

    val submitting: Boolean = false,
    val error: String? = null,
    // 提交成功
    val saved: Boolean = false,
    // 初始加载失败：区别于"未绑定"
    val loadFailed: Boolean = false,
    // 解绑请求进行中
    val unbinding: Boolean = false,
    // 佣金比例（百分比）；null 表示未下发
    val commissionRatePct: Int? = null,
) {
    // 手写 toString 只输出非敏感的状态位，不含 name/idNo/account/error 等表单内容
    override fun toString(): String =
        "PayoutBindUi(loading=$loading, editing=$editing, agreed=$agreed, submitting=$submitting," +
            " saved=$saved, hasError=${error != null})"
}

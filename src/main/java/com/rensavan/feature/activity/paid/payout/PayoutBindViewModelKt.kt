/*
 * Pure helpers for the payout screen. They build the fee text from an optional rate, mask ID
 * numbers, and validate the form by returning the message of the first rule that fails.
 */
@file:JvmName("PayoutBindViewModelKt")

package com.rensavan.feature.activity.paid.payout

/**
 * Eighteen characters, where only the last may be X. Callers upper-case first, so a lowercase x
 * also passes.
 */
private val ID18 = Regex("""^\d{17}[\dX]$""")
/**
 * A mobile number of 11 digits that starts with 1.
 */
private val PHONE = Regex("""^1\d{10}$""")
private val EMAIL = Regex("""^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}$""")

/**
 * 平台抽佣说明（按后端实际比例展示）。
 * ratePct = eligibility 下发的 commissionRatePct；未加载到时给中性兜底。
 */
fun platformFeeFaq(ratePct: Int?): String =
    if (ratePct != null) "目前平台服务费 ${ratePct}%，每场以发布时显示的为准。"
    else "以发布活动时显示的平台服务费为准。"

/** 身份证号脱敏：只留前 6 + 后 4，中间用 * 代替；不足 10 位原样返回。 */
fun maskIdNo(raw: String): String =
    if (raw.length >= 10) raw.take(6) + "*".repeat(raw.length - 10) + raw.takeLast(4) else raw

/**
 * 收款绑定表单校验（纯函数）。返回 null 表示通过。
 */
fun validatePayoutInput(name: String, idNo: String, account: String, agreed: Boolean): String? {
    val n = name.trim()
    // The length is counted after trimming. setName caps raw input at 20, so trailing spaces can
    // push real characters out of that limit.
    if (n.length !in 2..20) return "请填写真实姓名"
    if (!ID18.matches(idNo.trim().uppercase())) return "身份证号格式不对"
    val acc = account.trim()
    // The account may be either a phone number or an email, and is checked against both.
    if (!PHONE.matches(acc) && !EMAIL.matches(acc)) return "请填写支付宝登录用的手机号或邮箱"
    if (!agreed) return "请先阅读并同意《收款与分账服务说明》"
    return null
}

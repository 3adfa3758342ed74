package com.rensavan.feature.activity.detail

/**
 * 活动详情页底栏 CTA 状态，由 [detailCta] 纯函数推导。
 * 承载 UI 需要的主动作 primary 与参数（费用、剩余名额、报名人数、支付剩余毫秒、文案）。
 */
sealed interface DetailCta {
    /** 可报名：费用、剩余名额（无上限时为 null）与已报名人数。 */
    data class Join(val feeFen: Int, val spotsLeft: Int?, val signupCount: Int) : DetailCta

    /** 报名待审核（PENDING_REVIEW），附已付金额。 */
    data class Pending(val paidFen: Int?) : DetailCta

    /** 订单已创建未支付且仍在保留期内：继续支付，附剩余毫秒。 */
    data class ResumePay(val feeFen: Int, val remainingMs: Long) : DetailCta

    /** 已确认报名（CONFIRMED）：参与号、已付金额与主动作 [primary]。 */
    data class Joined(val bibNo: Int?, val paidFen: Int?, val primary: Primary) : DetailCta

    /** 创建者视角：主动作 [primary] 与报名人数概要。 */
    data class Leader(val primary: Primary, val summary: String) : DetailCta

    /** 不可报名状态：仅展示文案，无主 CTA。 */
    data class Closed(val label: String) : DetailCta

    /** RECRUITING 但 signupCount >= capacity：不再允许报名。 */
    data object Full : DetailCta
}

/*
 * Derives the order detail page's display text from an order detail DTO: a header card, a timeline
 * of payment and refund steps, and labels for refund tiers. The header and the timeline both read
 * the order status, the refund records and the refunded totals. They share the awaitingRefund and
 * cancelledNoRefund checks, so both views treat those two cases the same way. From the way the
 * labels are built, tiers run from the highest hour threshold at index 0 down to the lowest. The
 * timeline reuses these labels through RefundRules.quote to annotate refunds from user
 * cancellations.
 */
package com.rensavan.feature.activity.paid.order

import com.rensavan.feature.activity.api.dto.ActivityOrderDetailDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundRules

import io.ktor.http.encodeURLParameter

/**
 * 按退款比例查找所属阶梯，生成区间文案；找不到该比例时使用最末档的「不足」文案。
 */
fun tierRangeLabel(p: RefundPolicy, pct: Int): String {
    // The first tier whose percentage matches is used, so a repeated percentage resolves to the
    // earlier tier. A miss becomes null, which gives the "below the last tier" label.
    val i = p.tiers.indexOfFirst { it.p == pct }
    return tierRangeLabelAt(p, i.takeIf { it >= 0 }, pct)
}

/** 同上，但直接使用给定的阶梯索引；index 为 null 时按「不足最末档」处理。 */
fun tierRangeLabelAt(p: RefundPolicy, index: Int?, pct: Int): String {
    val i = index ?: -1
    return when {
        // The first tier has no upper bound, so its label shows only its own threshold.
        i == 0 -> "≥${p.tiers[0].h} 小时 退 $pct%"
        // A middle tier spans from its own hours up to the previous tier's hours. With tiers at 72
        // and 24 hours, index 1 reads 24–72.
        i > 0 -> "${p.tiers[i].h}–${p.tiers[i - 1].h} 小时 退 $pct%"
        else -> "不足 ${p.tiers.last().h} 小时 退 $pct%"
    }
}

/** 尚无退款记录，但订单处于待退款（REFUND_DUE，或已付款后关闭）。 */
private fun awaitingRefund(d: ActivityOrderDetailDto) =
    d.refunds.isEmpty() &&
        (d.order.status == "REFUND_DUE" ||
            (d.order.status == "CLOSED" && d.order.paidAt != null))

/** 已退至支付宝的累计分（优先服务端字段，回退从成功的退款记录客户端求和）。 */
fun refundSucceededFen(d: ActivityOrderDetailDto): Int =
    d.order.refundSucceededFen
        ?: d.refunds
            .filter { it.status == "SUCCEEDED" }
            .sumOf { it.amountFen }

/** 应退未到账的分（= refundedFen - succeeded，>0 表示还有在途退款）。 */
fun refundPendingFen(d: ActivityOrderDetailDto): Int =
    (d.order.refundedFen - refundSucceededFen(d)).coerceAtLeast(0)

/** 已取消且全程未退款。 */
private fun cancelledNoRefund(d: ActivityOrderDetailDto) =
    d.order.status == "CANCELLED" &&
        d.refunds.isEmpty() && d.order.refundedFen == 0

/**
 * 头卡由状态 + 退款明细统一推导。
 * - CREATED → 待付款
 * - CLOSED 且未付款且无退款 → 已关闭（名额已释放）
 * - 无退款记录但待退款 → 退款中
 * - 已取消且未退款 → 已取消
 * - 任一退款尚未成功，或订单为 REFUND_DUE → 退款中
 * - 已退金额 > 0 → 已退款，已退至支付宝
 * - 否则 → 已支付
 */
fun orderHeader(d: ActivityOrderDetailDto): OrderHeader {
    val o = d.order
    // Any record that has not succeeded counts as pending, including FAILED ones.
    val pending = d.refunds.any { it.status != "SUCCEEDED" } || o.status == "REFUND_DUE"
    // This is the larger of the order's refundedFen and the sum of every record, whatever its
    // status. For example, 3000 against records of 2000 and 1500 gives 3500.
    val refundedFen = maxOf(o.refundedFen, d.refunds.sumOf { it.amountFen })
    // 真实到账时间 = 最晚一笔成功退款的 doneAt
    val doneAt = d.refunds
        .filter { it.status == "SUCCEEDED" }
        .maxOfOrNull { it.doneAt ?: 0L }
    // The first matching case wins. A REFUND_DUE order with no records is caught by awaitingRefund
    // before pending, so it shows the full order amount.
    return when {
        o.status == "CREATED" ->
            OrderHeader("待付款 · UNPAID", RaceMoney.yuanFixed(o.amountFen), "请在保留时间内完成支付")
        o.status == "CLOSED" && o.paidAt == null && d.refunds.isEmpty() ->
            OrderHeader("已关闭 · CLOSED", RaceMoney.yuanFixed(o.amountFen), "未付款，名额已释放")
        awaitingRefund(d) ->
            OrderHeader("退款中 · REFUNDING", RaceMoney.yuanFixed(o.amountFen), "退款处理中，一般 1–3 个工作日到账")
        cancelledNoRefund(d) ->
            OrderHeader("已取消 · CANCELLED", RaceMoney.yuanFixed(0), "按退款规则，本次不退款")
        pending ->
            OrderHeader(
                "退款中 · REFUNDING",
                RaceMoney.yuanFixed(refundedFen),
                if (d.refunds.any { it.status == "FAILED" }) "退款遇到问题，平台会自动重试"
                else "退款处理中，一般 1–3 个工作日到账",
            )
        // This case is reached only when every record has succeeded and the status is not
        // REFUND_DUE. It shows the order's refundedFen rather than the larger total. Without
        // successful records, the arrival time is blank.
        o.refundedFen > 0 -> OrderHeader(
            "已退款 · REFUNDED",
            RaceMoney.yuanFixed(o.refundedFen),
            "已退回支付宝 · ${doneAt?.let { RaceDates.mdhm(it) } ?: ""} 到账",
        )
        else -> OrderHeader(
            "已支付 · PAID",
            RaceMoney.yuanFixed(o.amountFen),
            "支付宝 · ${o.paidAt?.let { RaceDates.mdhm(it) } ?: ""}",
        )
    }
}

/** 取消原因 → 流程卡标题（中文一行）。 */
private fun reasonTitle(reason: String) = when (reason) {
    "REVIEW_REJECT" -> "发起人没有通过报名"
    "LATE_PAYMENT" -> "付款晚于名额保留时间，自动退款"
    "MAJOR_CHANGE" -> "活动有变，你取消了报名"
    "USER_CANCEL" -> "你取消了报名"
    "ADMIN" -> "嗒搭客服为你退款"
    "ACTIVITY_CANCELLED" -> "发起人取消了活动"
    "REVIEW_TIMEOUT" -> "开始前未审核，自动退款"
    else -> "退款"
}

/**
 * 时间线里用户主动取消时，若按退费规则重算的金额与实退额一致，附注「落在<区间>」，
 * 让用户一眼看到自己落在哪一档；重算值与已退值不一致时不附注。
 */
private fun tierNote(d: ActivityOrderDetailDto, refundFen: Int, createdAt: Long): String {
    // A non-positive order amount gets no quote and no note.
    if (d.order.amountFen <= 0) return ""
    val q = RefundRules.quote(d.refundPolicy, d.order.amountFen, d.startAt, createdAt)
    // The note appears only when the quote equals the refunded fen exactly.
    if (q.amountFen != refundFen) return ""
    return " · 落在「${tierRangeLabelAt(d.refundPolicy, q.tierIndex, q.pct)}」"
}

/** 组装订单流程时间线。 */
fun orderTimeline(d: ActivityOrderDetailDto): List<TimelineItem> {
    val items = mutableListOf<TimelineItem>()
    val o = d.order

    val paidAt = o.paidAt
    if (paidAt != null) {
        // The bib number is zero-padded to three digits, so 7 shows as 007.
        items += TimelineItem(
            "支付成功 ${RaceMoney.yuanFixed(o.amountFen)}",
            RaceDates.mdhm(paidAt) + (d.bibNo?.let { " · 报名序号 NO.${it.toString().padStart(3, '0')}" } ?: ""),
            Dot.INK,
        )
    }

    // 所有退款记录先按 createdAt 排序再渲染
    val orderedRefunds = d.refunds.sortedBy { it.createdAt }
    // Each refund adds a reason row and a submitted row, both at createdAt, then one status row.
    // That row is coral for SUCCEEDED and off for FAILED or any other status.
    for (r in orderedRefunds) {
        // 仅用户主动取消时附退费规则档注
        val note = if (r.reason == "USER_CANCEL") tierNote(d, r.amountFen, r.createdAt) else ""
        items += TimelineItem(reasonTitle(r.reason), RaceDates.mdhm(r.createdAt) + note, Dot.INK)
        items += TimelineItem("退款已提交 ${RaceMoney.yuanFixed(r.amountFen)}", RaceDates.mdhm(r.createdAt), Dot.INK)
        when (r.status) {
            "SUCCEEDED" -> {
                val d2 = r.doneAt
                items += TimelineItem("已到账支付宝", d2?.let { RaceDates.mdhm(it) } ?: "", Dot.CORAL)
            }
            "FAILED" -> items += TimelineItem(
                "退款失败，正在重试",
                "平台会自动重试，如有疑问联系客服",
                Dot.OFF,
            )
            else -> items += TimelineItem(
                "退款处理中",
                "一般 1–3 个工作日到账",
                Dot.OFF,
            )
        }
    }

    // 已取消但全程未退款：补一行说明
    if (cancelledNoRefund(d)) {
        // Both closing rows require no refund records, and their statuses exclude each other. At
        // most one of them appears, and never alongside refund rows.
        items += TimelineItem("已取消", "按退款规则，本次不退款", Dot.INK)
    }

    // 待退款但尚无任何退款记录：给一行待退款提示
    if (awaitingRefund(d)) {
        items += TimelineItem("待退款 ${RaceMoney.yuanFixed(o.amountFen)}", "系统正在为你安排退款", Dot.OFF)
    }
    return items
}

/** 订单详情页路由；sport 非空时作为查询参数附加。 */
fun orderDetailRoute(orderId: String, sport: String = ""): String =
    "activityPaid/orders/$orderId/detail" +
        (if (sport.isNotEmpty()) "?sport=${sport.encodeURLParameter()}" else "")

/*
 * Turns a settlement status string or an ActivityIncomeDto into display text for the income page:
 * the header line, the status chip, the total's label, a three-step payout timeline, the breakdown
 * rows and list keys. Every function is pure and reads only its arguments, so callers can use them
 * in any order.
 */
package com.rensavan.feature.activity.paid.income

import com.rensavan.feature.activity.api.dto.ActivityIncomeDto
import com.rensavan.feature.activity.api.dto.IncomeLineDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceChipStyle
import com.rensavan.feature.activity.ui.activityStatusLabel

/** 入账页状态头的 kick 左徽标（活动状态 → 中文）。 */
internal fun incomeKickStatus(activityStatus: String?): String? =
    activityStatus?.let { activityStatusLabel(it) }

/**
 * 入账页顶部 kick 文案：
 * `{title} · {dateBlock}`，再拼上活动状态徽标（若有）。
 */
internal fun incomeKickText(
    title: String,
    dateBlock: String,
    activityStatus: String?,
): String =
    listOfNotNull(
        "$title · $dateBlock",
        incomeKickStatus(activityStatus),
    ).joinToString(" ")

/** 入账状态头徽标：已结算=墨；结算中/待结算/核实中/失败=橙；取消=灰；其余=素。 */
internal fun incomeChip(status: String): Pair<String, RaceChipStyle> = when (status) {
    "PAID_OUT" -> "已结算" to RaceChipStyle.Ink
    "SETTLING" -> "结算中" to RaceChipStyle.Coral
    "FAILED" -> "打款失败 · 处理中" to RaceChipStyle.Coral
    "WAITING" -> "待结算" to RaceChipStyle.Coral
    "HOLD" -> "核实中 · 暂缓结算" to RaceChipStyle.Coral
    "CANCELLED" -> "活动已取消" to RaceChipStyle.Mute
    else -> "未结束" to RaceChipStyle.Plain
}

/** 入账总额标签：已结算 / 待结算，其余为预计结算。 */
internal fun totalLabel(status: String): String = when (status) {
    "PAID_OUT" -> "已结算"
    "SETTLING" -> "待结算"
    else -> "预计结算"
}

/**
 * 收款节奏 timeline：
 *  - NOT_FINISHED：结束为进行中、其余 TODO。
 *  - SETTLING/FAILED/PAID_OUT 把“到账”细化为处理中/完成。
 */
internal fun incomeSteps(i: ActivityIncomeDto): List<Triple<String, String, StepState>> {
    val ended = i.settleStatus != "NOT_FINISHED" &&
        i.settleStatus != "CANCELLED" &&
        i.settleStatus != "FREE"
    // FAILED counts as settled, so the settlement step shows DONE while the payout step stays CUR.
    val settled = i.settleStatus in setOf("SETTLING", "PAID_OUT", "FAILED")
    return listOf(
        Triple(i.finishedAt?.let(RaceDates::mdhm) ?: "—", "活动结束", if (ended) StepState.DONE else StepState.CUR),
        Triple(i.settleAt?.let(RaceDates::mdhm) ?: "结束后 24 小时", "自动结算", if (settled) StepState.DONE else if (ended) StepState.CUR else StepState.TODO),
        Triple("1–2 天", "到账支付宝", when (i.settleStatus) {
            "PAID_OUT" -> StepState.DONE
            "SETTLING" -> StepState.CUR
            "FAILED" -> StepState.CUR
            else -> StepState.TODO
        }),
    )
}

/**
 * 入账明细行 → (标签, 金额, 是否负向减项)。总额行不在其中。
 * 首行报名费、中间退款（按规则或笔数）、末行平台服务费。
 */
internal fun incomeRows(i: ActivityIncomeDto): List<Triple<String, String, Boolean>> {
    // Only lines with a positive refund count; lines with zero refund are left out.
    val refunded = i.lines.filter { it.refundedFen > 0 }
    val refundLabel = when {
        refunded.isEmpty() -> "退款 · 0 笔"
        // A rule percentage is shown only for a single partial refund, which also keeps amountFen
        // above zero. Integer division truncates, so 3300 refunded of 5000 gives 66%.
        refunded.size == 1 && refunded[0].refundedFen < refunded[0].amountFen ->
            "退款 · 1 笔（按规则退 ${refunded[0].refundedFen * 100 / refunded[0].amountFen}%）"
        else -> "退款 · ${refunded.size} 笔"
    }
    // The amounts come from the DTO's totals and are not summed from the lines. The fee count uses
    // all lines, including refunded ones.
    return listOf(
        Triple(
            "报名费 · ${i.lines.size} 笔 × ${RaceMoney.yuan(i.feeFen)}",
            RaceMoney.yuanFixed(i.grossFen),
            false,
        ),
        Triple(refundLabel, RaceMoney.negYuanFixed(i.refundedFen), true),
        Triple("平台服务费 · ${i.commissionRatePct}%（发布时）", RaceMoney.negYuanFixed(i.platformFeeFen), true),
    )
}

/** 报名人行 key：orderId 优先，无订单时退化为 index-uid。 */
internal fun incomeLineKey(index: Int, line: IncomeLineDto): String =
    line.orderId.ifBlank { "$index-${line.uid}" }

/*
 * Turns activity DTOs into list display for the user's joined and organized activities: row order,
 * chip labels, meta text and row actions. Both lists share one mute rule (cancelled or rejected
 * signup, finished or cancelled activity), which drives sorting and the first joined chip. Callers
 * sort with sortJoinedRows or sortLedRows, then derive chips, meta and actions from each row
 * alone, with no shared state. Money text comes from RaceMoney and dates from RaceDates.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.api.dto.LedActivityDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.activity.api.dto.MyActivitySummaryDto
import com.rensavan.feature.activity.detail.bibLabel
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.income.totalLabel
import com.rensavan.feature.activity.race.RaceChipStyle

// 共同规则：报名取消/拒绝、活动已结束/已取消的行降权沉底
internal fun isMutedRow(signupStatus: String?, activityStatus: String): Boolean =
    signupStatus == "CANCELLED" || signupStatus == "REJECTED" ||
        activityStatus == "FINISHED" || activityStatus == "CANCELLED"

internal fun JoinedActivityDto.isMuted(): Boolean = isMutedRow(signupStatus, activity.status)
/**
 * Organizer rows have no signup status, so only the activity status can mute them.
 */
internal fun LedActivityDto.isMuted(): Boolean = isMutedRow(null, activity.status)

// 正常组按开始时间升序在前，降权组按开始时间降序沉底
internal fun <T> sortMineRows(rows: List<T>, muted: (T) -> Boolean, startAt: (T) -> Long): List<T> {
    // partition keeps input order within each group and both sorts are stable, so equal start
    // times keep that order; example: normal starts 3,1,2 and muted starts 5,4 give 1,2,3,5,4.
    val (mut, normal) = rows.partition { muted(it) }
    return normal.sortedBy(startAt) + mut.sortedByDescending(startAt)
}

internal fun sortJoinedRows(rows: List<JoinedActivityDto>): List<JoinedActivityDto> =
    sortMineRows(rows, { it.isMuted() }, { it.activity.startAt })

internal fun sortLedRows(rows: List<LedActivityDto>): List<LedActivityDto> =
    sortMineRows(rows, { it.isMuted() }, { it.activity.startAt })

// 已参加卡标签：报名状态 + 订单/费用
internal fun joinedChips(r: JoinedActivityDto, nowMs: Long): List<Pair<String, RaceChipStyle>> {
    val order = r.order
    return buildList {
        // 取消/拒绝优先于活动状态
        add(
            when {
                // Branch order matters: a cancelled signup on a finished activity shows the signup
                // state, and pending review shows only when the activity is neither cancelled nor
                // finished.
                r.signupStatus == "CANCELLED" -> "已取消" to RaceChipStyle.Mute
                r.signupStatus == "REJECTED" -> "未通过" to RaceChipStyle.Mute
                r.activity.status == "CANCELLED" -> "活动取消" to RaceChipStyle.Mute
                r.activity.status == "FINISHED" -> "已结束" to RaceChipStyle.Mute
                r.signupStatus == "PENDING_REVIEW" -> "待审核" to RaceChipStyle.Coral
                else -> "已报名" to RaceChipStyle.Ok
            },
        )
        // 退款/已付款/免费/待付款
        add(
            when {
                // A refund outranks payment; with no order and no paid time, the fee decides
                // between free and awaiting payment.
                order != null && order.refundedFen > 0 -> refundChip(order) to RaceChipStyle.Ink
                order?.paidAt != null -> "已付 ${RaceMoney.yuan(order.amountFen)}" to RaceChipStyle.Plain
                r.activity.feeFen == 0 -> "免费" to RaceChipStyle.Mute
                else -> "待付款" to RaceChipStyle.Coral
            },
        )
    }
}

// 有 refundSucceededFen 时优先按它渲染
internal fun refundChip(o: MyActivityOrderDto): String {
    // A null succeeded amount shows only the requested refund total; example with refunded 1000:
    // succeeded 0 gives in progress, 400 gives the partial text, 1000 or more gives fully
    // refunded.
    val succ = o.refundSucceededFen ?: return "退款 ${RaceMoney.yuan(o.refundedFen)}"
    return when {
        succ <= 0 -> "退款中"
        succ < o.refundedFen -> "已退 ${RaceMoney.yuan(succ)} · 退款中"
        else -> "已退 ${RaceMoney.yuan(succ)}"
    }
}

// 有订单且不是未过期的待付款单时打开订单详情
internal fun opensOrderDetail(r: JoinedActivityDto, nowMs: Long): Boolean {
    val order = r.order ?: return false
    // Only a CREATED order still inside its hold keeps details closed; example: holdExpiresAt 1000
    // with nowMs 1000 counts as expired and opens details.
    return order.status != "CREATED" || order.holdExpiresAt <= nowMs
}

/**
 * Blank locations become null so filterNotNull drops them and no empty segment or doubled
 * separator appears.
 */
internal fun joinedMeta(r: JoinedActivityDto): String =
    listOf(
        RaceDates.hm(r.activity.startAt),
        r.activity.meetLocation?.ifBlank { null },
        // 号码牌仅已确认展示
        r.bibNo?.takeIf { r.signupStatus == "CONFIRMED" }?.let { "NO.${bibLabel(it)}" },
    ).filterNotNull().joinToString(" · ")

// 已参加行操作按钮文案
internal fun joinedAction(r: JoinedActivityDto): String? =
    if (r.activity.status == "FINISHED" && r.signupStatus == "CONFIRMED") "去评价" else null

/**
 * Any status not listed, unknown values included, falls to the cancelled label.
 */
private fun statusChip(status: String): Pair<String, RaceChipStyle> = when (status) {
    "RECRUITING" -> "招募中" to RaceChipStyle.Ok
    "CLOSED" -> "已截止" to RaceChipStyle.Ok
    "ONGOING" -> "进行中" to RaceChipStyle.Ok
    "FINISHED" -> "已结束" to RaceChipStyle.Mute
    else -> "已取消" to RaceChipStyle.Mute
}

// 主办标签（顺序：状态 → 待审核/免费/结算/费用）
internal fun ledChips(r: LedActivityDto): List<Pair<String, RaceChipStyle>> {
    val a = r.activity
    // listOfNotNull drops the second chip for cancelled activities, leaving only the status chip.
    return listOfNotNull(
        statusChip(a.status),
        when {
            a.status == "CANCELLED" -> null
            // A pending review count outranks fee and settlement text; settlement branches are
            // reached only for paid activities because free ones return earlier.
            r.pendingReviewCount > 0 -> "${r.pendingReviewCount} 人待审核" to RaceChipStyle.Coral
            a.feeFen == 0 -> "免费" to RaceChipStyle.Mute
            r.settleStatus == "PAID_OUT" ->
                "${totalLabel(r.settleStatus)} ${RaceMoney.yuanFixed(r.payoutFen)}" to RaceChipStyle.Ink
            r.settleStatus == "SETTLING" ->
                "${totalLabel(r.settleStatus)} ${RaceMoney.yuanFixed(r.payoutFen)}" to RaceChipStyle.Coral
            r.settleStatus == "WAITING" || r.settleStatus == "HOLD" ->
                "待结算" to RaceChipStyle.Coral
            r.settleStatus == "FAILED" -> "结算失败" to RaceChipStyle.Coral
            else -> "${RaceMoney.yuan(a.feeFen)} / 人" to RaceChipStyle.Plain
        },
    )
}

// 主办卡简介
internal fun ledMeta(r: LedActivityDto): String {
    val a = r.activity
    return buildString {
        // Count/capacity shows only while unfinished; a finished paid activity with a settlement
        // time shows that time instead of the collected amount.
        append(if (a.capacity != null && a.status != "FINISHED") "${a.signupCount}/${a.capacity}" else "${a.signupCount}")
        append(" 人")
        if (a.feeFen != 0) {
            if (a.status == "FINISHED" && r.settleAt != null) append(" · ").append(RaceDates.mdhm(r.settleAt)).append(" 结算")
            else append(" · 已收 ").append(RaceMoney.yuanFixed(r.collectedFen))
        }
    }
}

// 仅招募中/已截止/进行中有操作；待审核时独占「去审核」，否则「报名管理」+付费「收入」
internal fun ledActions(r: LedActivityDto): List<LedAct> =
    when {
        r.activity.status !in setOf("RECRUITING", "CLOSED", "ONGOING") -> emptyList()
        // Pending reviews hide the manage and income actions, matching the chip that shows the
        // pending count.
        r.pendingReviewCount > 0 -> listOf(LedAct.REVIEW)
        r.activity.feeFen > 0 -> listOf(LedAct.MANAGE, LedAct.INCOME)
        else -> listOf(LedAct.MANAGE)
    }

// 收益条显示条件：summary 非空，且有待结算、本月已结算或主办了付费活动
internal fun showMoneyStrip(summary: MyActivitySummaryDto?, led: List<LedActivityDto>): Boolean {
    // A null summary hides the strip even when some hosted activity is paid.
    summary ?: return false
    return summary.pendingSettlementFen > 0 ||
        summary.settledThisMonthFen > 0 ||
        led.any { it.activity.feeFen > 0 }
}

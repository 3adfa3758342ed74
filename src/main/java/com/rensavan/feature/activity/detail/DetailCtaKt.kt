/*
 * Works out the detail page's bottom-bar CTA and its "more" menu from the activity, the user's
 * signup status and order, and the current time. detailCta checks the cases in a fixed order and
 * returns the first one that applies. moreActions then takes that CTA so the menu leaves out
 * whatever the primary action already offers. isPaidOrder is a separate check for a charged
 * activity whose order status is PAID.
 */
@file:JvmName("DetailCtaKt")

package com.rensavan.feature.activity.detail

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto

/** CTA 推导，优先级：创建者 > 待支付 > 审核中 > 已确认 > 按活动状态。 */
fun detailCta(
    activity: ActivityItemDto,
    mySignupStatus: String?,
    myOrder: MyActivityOrderDto?,
    myBibNo: Int?,
    isLeader: Boolean,
    nowMs: Long,
): DetailCta {
    // paidFen is set only when the order has a paidAt, so an unpaid order shows no amount in
    // Pending or Joined.
    val paidFen = myOrder?.takeIf { it.paidAt != null }?.amountFen
    if (isLeader) {
        val cap = activity.capacity
        // For example, 8 signups with capacity 20 gives "8/20 人", and no capacity gives "8 人".
        val summary = if (cap != null) "${activity.signupCount}/$cap 人" else "${activity.signupCount} 人"
        return when (activity.status) {
            "FINISHED" -> if (activity.feeFen > 0) {
                DetailCta.Leader(Primary.INCOME, summary)
            } else {
                DetailCta.Closed("已结束")
            }
            "ONGOING" -> DetailCta.Leader(Primary.CHECKIN, summary)
            "RECRUITING", "CLOSED" -> DetailCta.Leader(Primary.MANAGE, summary)
            else -> DetailCta.Closed("已取消")
        }
    }
    // This check runs before the signup-status checks, so a live unpaid order wins. With
    // holdExpiresAt 10_000 and nowMs 4_000, remainingMs is 6_000. At nowMs 10_000 the hold has
    // ended and this case no longer applies.
    if (myOrder != null && myOrder.status == "CREATED" &&
        myOrder.holdExpiresAt > nowMs && activity.status == "RECRUITING"
    ) {
        return DetailCta.ResumePay(activity.feeFen, myOrder.holdExpiresAt - nowMs)
    }
    if (mySignupStatus == "PENDING_REVIEW") {
        return when (activity.status) {
            "CANCELLED" -> DetailCta.Closed("已取消")
            "FINISHED" -> DetailCta.Closed("已结束")
            else -> DetailCta.Pending(paidFen)
        }
    }
    if (mySignupStatus == "CONFIRMED") {
        return when (activity.status) {
            "FINISHED" -> DetailCta.Joined(myBibNo, paidFen, Primary.REVIEW)
            "ONGOING" -> DetailCta.Joined(myBibNo, paidFen, Primary.CHECKIN)
            "CANCELLED" -> DetailCta.Closed("活动已取消")
            else -> DetailCta.Joined(myBibNo, paidFen, Primary.CHAT)
        }
    }
    return when (activity.status) {
        "CANCELLED" -> DetailCta.Closed("已取消")
        "FINISHED" -> DetailCta.Closed("已结束")
        "ONGOING" -> DetailCta.Closed("活动进行中")
        "CLOSED" -> DetailCta.Closed("报名已截止")
        "RECRUITING" -> {
            val cap = activity.capacity
            // Capacity 20 with 15 signups gives Join with spotsLeft 5. With 20 or more signups it
            // gives Full. With no capacity, spotsLeft is null.
            if (cap != null && activity.signupCount >= cap) {
                DetailCta.Full
            } else {
                DetailCta.Join(activity.feeFen, cap?.let { it - activity.signupCount }, activity.signupCount)
            }
        }
        else -> DetailCta.Closed("已取消")
    }
}

/**
 * 「更多」菜单动作：与当前 CTA 主动作去重（主动作已是管理、收入或聊天时不再重复出现）。
 */
fun moreActions(
    cta: DetailCta,
    activity: ActivityItemDto,
    myOrder: MyActivityOrderDto?,
    isLeader: Boolean,
    workoutVisible: Boolean,
): List<MoreAction> {
    val terminal = activity.status == "FINISHED" || activity.status == "CANCELLED"
    val out = mutableListOf<MoreAction>()
    if (isLeader) {
        if (activity.status == "RECRUITING") out += MoreAction.EDIT
        val leader = cta as? DetailCta.Leader
        // An INCOME primary occurs only for FINISHED, which is terminal, so MANAGE is added only
        // while ONGOING (primary CHECKIN).
        if (leader != null && leader.primary != Primary.MANAGE && !terminal) out += MoreAction.MANAGE
        // When the CTA is Closed, leader is null, so a charged activity still gets INCOME.
        if (activity.feeFen > 0 && leader?.primary != Primary.INCOME) out += MoreAction.INCOME
        out += MoreAction.CHAT
        if (workoutVisible) out += MoreAction.WORKOUT
        if (!terminal) out += MoreAction.CANCEL_ACTIVITY
    } else {
        val joined = cta as? DetailCta.Joined
        // Join, ResumePay, Full and Closed skip this block and end with SHARE alone.
        if (joined != null || cta is DetailCta.Pending) {
            if (joined != null && joined.primary != Primary.CHAT) out += MoreAction.CHAT
            if (workoutVisible) out += MoreAction.WORKOUT
            if (myOrder?.paidAt != null) out += MoreAction.ORDER
            // Signup cancellation is offered only before the activity starts and while it is not
            // finished or cancelled.
            if (!terminal && activity.status != "ONGOING") out += MoreAction.CANCEL_SIGNUP
            out += MoreAction.CONTACT_LEADER
        }
    }
    // SHARE is appended last for every caller.
    out += MoreAction.SHARE
    return out.toList()
}

/** 订单已付款且活动收费。 */
fun isPaidOrder(myOrder: MyActivityOrderDto?, feeFen: Int): Boolean =
    feeFen > 0 && myOrder?.status == "PAID"

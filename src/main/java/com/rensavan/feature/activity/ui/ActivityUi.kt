/*
 * Maps raw server status strings, error codes and epoch-millisecond times to Chinese UI text and
 * status-chip tones, and provides two small icon-and-text rows for activity screens. Status
 * strings are compared exactly, so any case or spelling difference falls through to each
 * function's fallback. The permission helpers build on isTerminalActivity, and the badge and
 * notice helpers call isTerminalActivity or canCancelSignup, so changing which statuses count as
 * terminal changes all of them. The time helpers convert using the device's current system time
 * zone at the moment of the call.
 */
package com.rensavan.feature.activity.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbStatusTone
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.data.model.SportType
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Fixed notice text with no activity name, unlike signupReminderNotice, which inserts the title.
 */
internal const val LEADER_REMINDER_NOTICE =
    "发布后，活动开始前 1 小时会通过系统通知提醒你。可在手机「设置 → 通知」中关闭「活动提醒」。"

/**
 * An unknown status is shown as the raw string itself, so a new server status still renders
 * something; ONGOING/STARTED and FINISHED/ENDED share a label.
 */
internal fun activityStatusLabel(status: String): String = when (status) {
    "RECRUITING" -> "招募中"
    "FULL" -> "已满员"
    "ONGOING", "STARTED" -> "进行中"
    "FINISHED", "ENDED" -> "已结束"
    "CANCELLED" -> "已取消"
    "CLOSED" -> "已截止"
    else -> status
}

/**
 * Tone mirrors activityStatusLabel, but CLOSED and any unknown status take the else branch and
 * render as Pending.
 */
internal fun activityStatusTone(status: String): SbStatusTone = when (status) {
    "RECRUITING" -> SbStatusTone.Pending
    "FULL" -> SbStatusTone.Accepted
    "ONGOING", "STARTED" -> SbStatusTone.Active
    "FINISHED", "ENDED" -> SbStatusTone.Expired
    "CANCELLED" -> SbStatusTone.Rejected
    else -> SbStatusTone.Pending
}

/**
 * Matches the enum constant name exactly and case-sensitively; an unmatched value is returned
 * unchanged rather than failing.
 */
internal fun sportCategoryLabel(raw: String): String =
    SportType.entries.firstOrNull { it.name == raw }?.label ?: raw

@Composable
internal fun SbActivityStatusChip(status: String, modifier: Modifier = Modifier) {
    // Label and tone both come from the same status, so chip text and colour stay consistent.
    SbStatusChip(
        label = activityStatusLabel(status),
        tone = activityStatusTone(status),
        modifier = modifier,
    )
}

/**
 * Unlike the activity label, an unknown signup status shows a dash instead of the raw code.
 */
internal fun signupStatusLabel(status: String): String = when (status) {
    "PENDING_PAYMENT" -> "待付款"
    "PENDING_REVIEW" -> "待审核"
    "CONFIRMED" -> "已通过"
    "REJECTED" -> "已拒绝"
    "CANCELLED" -> "已取消"
    else -> "—"
}

/**
 * PENDING_PAYMENT has a label but no tone case here, so it falls to Pending like any unknown
 * value.
 */
internal fun signupStatusTone(status: String): SbStatusTone = when (status) {
    "PENDING_REVIEW" -> SbStatusTone.Pending
    "CONFIRMED" -> SbStatusTone.Accepted
    "REJECTED" -> SbStatusTone.Rejected
    "CANCELLED" -> SbStatusTone.Expired
    else -> SbStatusTone.Pending
}

@Composable
internal fun ActivityMetaRow(
    icon: ImageVector,
    text: String,
    modifier: Modifier = Modifier,
    iconTint: Color = SbColors.Neutral.ink3,
    textColor: Color = SbColors.Neutral.ink2,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // contentDescription is null, so the icon is decorative and only the text is announced by
        // accessibility services.
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = iconTint)
        Text(text, color = textColor, style = SbTypeGenerated.bodyMd)
    }
}

@Composable
internal fun ActivityInlineEmpty(text: String, icon: ImageVector, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // The icon is larger than in ActivityMetaRow, and icon and text are both fixed to ink3
        // with no colour parameters.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = SbColors.Neutral.ink3)
        Text(text, color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
    }
}

/** 错误码 → 面向用户的中文提示。 */
internal fun activityErrorMessage(code: String): String = when (code) {
    "ACTIVITY_EMERGENCY_REQUIRED" -> "请添加紧急联系人后报名"
    "ACTIVITY_IDENTITY_MISSING" -> "请先补充一次实名信息"
    "ACTIVITY_NOT_LEADER" -> "仅活动队长可进行此操作"
    "KYC_LEVEL_REQUIRED" -> "报名需先完成实名认证"
    "ACTIVITY_REFUND_QUOTE_REQUIRED" -> "退款金额已变化，请确认新的金额"
    "ACTIVITY_NOT_RECRUITING" -> "活动已不在招募中"
    "ACTIVITY_STATUS_CONFLICT" -> "操作冲突，请刷新后重试"
    "ACTIVITY_IDENTITY_CONSENT_REQUIRED" -> "请勾选同意向发起人提供实名信息"
    "ACTIVITY_PAYMENT_JUST_ARRIVED" -> "付款刚刚到账，请确认退款金额"
    "ACTIVITY_SIGNUP_DUPLICATE" -> "您已报名，请勿重复提交"
    "ACTIVITY_PAID_NOT_ELIGIBLE" -> "收费活动暂未对你开放"
    "ACTIVITY_IDENTITY_REQUIRED" -> "报名需先完成实名认证"
    "ACTIVITY_DISCLAIMER_REQUIRED" -> "请签署免责声明后报名"
    "ACTIVITY_REFUND_QUOTE_CHANGED" -> "退款金额已变化，请确认新的金额"
    "ACTIVITY_FULL" -> "活动名额已满"
    else -> "操作失败，请重试"
}

internal fun formatActivityTime(ms: Long): String {
    val value = Instant.fromEpochMilliseconds(ms)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    // Each field is zero-padded to two digits, so month 3, day 5 at 9:07 prints as year-03-05
    // 09:07.
    val month = value.monthNumber.toString().padStart(2, '0')
    val day = value.dayOfMonth.toString().padStart(2, '0')
    val hour = value.hour.toString().padStart(2, '0')
    val minute = value.minute.toString().padStart(2, '0')
    return "${value.year}-$month-$day $hour:$minute"
}

internal fun formatActivityTimeFriendly(ms: Long): String {
    val value = Instant.fromEpochMilliseconds(ms)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    // Sunday is reached through else; in this format month and day stay unpadded, and only hour
    // and minute are padded.
    val weekday = when (value.dayOfWeek) {
        java.time.DayOfWeek.MONDAY -> "周一"
        java.time.DayOfWeek.TUESDAY -> "周二"
        java.time.DayOfWeek.WEDNESDAY -> "周三"
        java.time.DayOfWeek.THURSDAY -> "周四"
        java.time.DayOfWeek.FRIDAY -> "周五"
        java.time.DayOfWeek.SATURDAY -> "周六"
        else -> "周日"
    }
    val hour = value.hour.toString().padStart(2, '0')
    val minute = value.minute.toString().padStart(2, '0')
    return "${value.monthNumber}月${value.dayOfMonth}日 $weekday $hour:$minute"
}

/**
 * A null capacity means no limit, so only the signup count is shown, followed by 不限, instead of a
 * count/capacity pair.
 */
internal fun activityCapacityLabel(signupCount: Int, capacity: Int?): String =
    if (capacity == null) "已报名 $signupCount · 不限" else "已报名 $signupCount/$capacity"

internal fun activityCountdownLabel(startAtMs: Long, nowMs: Long): String? {
    // A start time in the past or exactly now returns null, so callers can hide the label.
    val diff = startAtMs - nowMs
    if (diff <= 0L) return null
    // Integer division truncates: a 119-minute gap gives 1 hour and 2999 minutes gives 2 days,
    // while anything under 60 minutes, including under one minute, shows 即将开始.
    val minutes = diff / 60_000
    return when {
        minutes < 60L -> "即将开始"
        minutes < 1440L -> "距开始还有 ${minutes / 60} 小时"
        else -> "距开始还有 ${minutes / 1440} 天"
    }
}

/**
 * A null or whitespace-only title falls back to the generic group name.
 */
internal fun activityChatTitle(activityTitle: String?): String = activityTitle?.takeIf { it.isNotBlank() } ?: "活动群"

/**
 * Exactly FINISHED and CANCELLED count as terminal; every other string, including ENDED and
 * CLOSED, does not, and the can* helpers and the member badge depend on this.
 */
internal fun isTerminalActivity(status: String): Boolean = status == "FINISHED" || status == "CANCELLED"

internal fun canCancelActivity(isLeader: Boolean, status: String): Boolean =
    isLeader && !isTerminalActivity(status)

internal fun canReviewSignups(isLeader: Boolean, status: String): Boolean =
    isLeader && !isTerminalActivity(status)

/**
 * A null signup status never allows cancellation; only pending-review or confirmed signups on a
 * non-terminal activity do.
 */
internal fun canCancelSignup(signupStatus: String?, activityStatus: String): Boolean =
    (signupStatus == "PENDING_REVIEW" || signupStatus == "CONFIRMED") &&
        !isTerminalActivity(activityStatus)

/** 成员报名状态徽标：文案 + [SbStatusChip] 色调。 */
internal data class MemberSignupBadge(val label: String, val tone: SbStatusTone)

/**
 * Only confirmed or pending-review signups get a badge; a review still pending on a finished or
 * cancelled activity is shown as expired rather than as awaiting the leader.
 */
internal fun memberSignupBadge(signupStatus: String?, activityStatus: String): MemberSignupBadge? =
    when (signupStatus) {
        "CONFIRMED" -> MemberSignupBadge("报名已通过", SbStatusTone.Accepted)
        "PENDING_REVIEW" -> if (isTerminalActivity(activityStatus)) {
            MemberSignupBadge("报名未审核", SbStatusTone.Expired)
        } else {
            MemberSignupBadge("待队长审核", SbStatusTone.Pending)
        }
        else -> null
    }

/** 报名时将收到的通知类型说明。 */
internal fun signupReminderNotice(activityTitle: String?): String {
    // A blank or null title falls back to 本活动; otherwise the title is wrapped in corner brackets
    // before it is spliced into the sentence.
    val name = activityTitle?.takeIf { it.isNotBlank() }?.let { "「$it」" } ?: "本活动"
    return "报名后，你将通过系统通知收到${name}的活动提醒：队长审核结果、活动时间或地点变更、开始前 1 小时集合提醒。" +
        "可在手机「设置 → 通知」中关闭「活动提醒」。"
}

/** 已报名后仍会收到的提醒说明。 */
internal fun signupReminderActiveNotice(signupStatus: String?, activityStatus: String): String? {
    // Passing canCancelSignup guarantees the status is PENDING_REVIEW or CONFIRMED, so the else
    // branch below covers only CONFIRMED.
    if (!canCancelSignup(signupStatus, activityStatus)) return null
    // Once the activity is running, no reminder notice is returned.
    if (activityStatus == "ONGOING" || activityStatus == "STARTED") return null
    return when (signupStatus) {
        "PENDING_REVIEW" -> "已开启活动提醒：审核结果、时间或地点变更、开始前 1 小时会通过通知告诉你"
        else -> "已开启活动提醒：时间或地点变更、开始前 1 小时会通过通知告诉你"
    }
}

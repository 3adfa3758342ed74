/*
 * Turns one UnifiedInvite into the display pieces for an invite row and its ticket: colour tone,
 * schedule stub, one-line intent, status stamp, tap action, hints, buttons, meta rows and badge
 * text. The time-based pieces convert epoch milliseconds into local time, using the system time
 * zone unless a zone is passed in. inviteNeedsMe (received and pending) drives inviteStamp and
 * inviteRowAction. inviteLeadHint derives its text from inviteRowAction, so changing the needs-me
 * rule changes all three together.
 */
package com.rensavan.feature.invite

import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.category
import java.time.DayOfWeek
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** 票面色调：申请 → 雾色；跑类 → 杏色 / 球类 → 鼠尾草 / 其余 → 沙色。 */
fun ticketTone(u: UnifiedInvite): TicketTone {
    // The channel is checked before the sport, so an application is MIST even if it has a running
    // sport.
    if (u.channel == InviteChannel.APPLICATION) return TicketTone.MIST
    // A null sport gives a null category and falls through to SAND.
    return when (u.sport?.category()) {
        SportCategory.RUNNING_CAT -> TicketTone.APRICOT
        SportCategory.BALL -> TicketTone.SAGE
        else -> TicketTone.SAND
    }
}

// ── 约球票根（InviteTicket）────────────────────────────────────────────────

private fun localDateTimeAt(epochMs: Long, tz: TimeZone): LocalDateTime =
    Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(tz)

/**
 * Pads both fields to two digits, so hour 9 and minute 5 become "09:05".
 */
private fun LocalDateTime.hm(): String =
    "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"

/**
 * No padding: month 5, day 12 gives "5/12".
 */
private fun LocalDateTime.md(): String = "$monthNumber/$dayOfMonth"

fun ticketStub(u: UnifiedInvite, tz: TimeZone = TimeZone.currentSystemDefault()): TicketStub {
    val sportText = if (u.channel == InviteChannel.APPLICATION) "认识 TA" else (u.sportLabel ?: "一起运动")
    val start = u.slotStartAtMs
    val end = u.slotEndAtMs
    val scheduled = u.scheduledAtMs
    // Order of choice is full slot, then scheduled time, then creation date. A slot with only one
    // end falls through to the scheduled branch.
    return when {
        start != null && end != null -> {
            val t = localDateTimeAt(start, tz)
            // The date is taken from the slot start, so a slot from 23:00 to 01:00 shows the start
            // day.
            TicketStub(
                label = sportText,
                date = t.md(),
                time = "${localDateTimeAt(start, tz).hm()}-${localDateTimeAt(end, tz).hm()}",
            )
        }
        scheduled != null -> {
            val t = localDateTimeAt(scheduled, tz)
            // A Thursday at 14:00 gives "THU 14:00".
            TicketStub(label = sportText, date = t.md(), time = "${WEEK_EN.getValue(t.dayOfWeek)} ${t.hm()}")
        }
        else -> TicketStub(
            label = sportText,
            date = localDateTimeAt(u.createdAtMs, tz).md(),
            time = if (u.channel == InviteChannel.APPLICATION) "发起" else "未约时间",
        )
    }
}

/**
 * Month 5, day 12, a Monday at 14:00 gives "5月12日 周一 14:00".
 */
fun formatPlanTimeWeek(epochMs: Long, tz: TimeZone = TimeZone.currentSystemDefault()): String {
    val t = localDateTimeAt(epochMs, tz)
    return "${t.monthNumber}月${t.dayOfMonth}日 ${WEEK_ZH.getValue(t.dayOfWeek)} ${t.hm()}"
}

/**
 * Both week maps must hold all seven days, because getValue throws on a missing key.
 */
private val WEEK_EN = mapOf(
    DayOfWeek.MONDAY to "MON",
    DayOfWeek.TUESDAY to "TUE",
    DayOfWeek.WEDNESDAY to "WED",
    DayOfWeek.THURSDAY to "THU",
    DayOfWeek.FRIDAY to "FRI",
    DayOfWeek.SATURDAY to "SAT",
    DayOfWeek.SUNDAY to "SUN",
)

private val WEEK_ZH = mapOf(
    DayOfWeek.MONDAY to "周一",
    DayOfWeek.TUESDAY to "周二",
    DayOfWeek.WEDNESDAY to "周三",
    DayOfWeek.THURSDAY to "周四",
    DayOfWeek.FRIDAY to "周五",
    DayOfWeek.SATURDAY to "周六",
    DayOfWeek.SUNDAY to "周日",
)

/** 列表行的一句搭话意图。 */
fun inviteSay(u: UnifiedInvite): String {
    val received = u.box == InviteBox.RECEIVED
    return when {
        // Application branches are checked first. For other channels the sport label is phrased by
        // direction, and an invite with no label shows the same text in both boxes.
        u.channel == InviteChannel.APPLICATION && received -> "想认识你，向你发起邀请"
        u.channel == InviteChannel.APPLICATION -> "你发起的邀请"
        u.sportLabel != null -> if (received) "约你一起${u.sportLabel}" else "邀TA一起${u.sportLabel}"
        else -> "一起运动"
    }
}

/** 状态章文案。 */
fun inviteStatusLabel(s: UnifiedInviteStatus): String = when (s) {
    // The when has no else branch, so adding a status breaks compilation until it has a label
    // here.
    UnifiedInviteStatus.PENDING -> "待接受"
    UnifiedInviteStatus.ACCEPTED -> "已接受"
    UnifiedInviteStatus.ACTIVE -> "进行中"
    UnifiedInviteStatus.REJECTED -> "已拒绝"
    UnifiedInviteStatus.CANCELLED -> "已取消"
    UnifiedInviteStatus.EXPIRED -> "已过期"
}

/** 收到且待接受 — 需要我回应。 */
fun inviteNeedsMe(u: UnifiedInvite): Boolean =
    u.box == InviteBox.RECEIVED && u.status == UnifiedInviteStatus.PENDING

/**
 * stamp 章：记录态显示状态标记，行动态待我回应显示「待你回应」。
 */
fun inviteStamp(u: UnifiedInvite): String =
    if (inviteNeedsMe(u)) "待你回应" else inviteStatusLabel(u.status)

/** 行点击行为：待我回应进详情，已生效的申请进聊天（携带会话与状态）。 */
fun inviteRowAction(u: UnifiedInvite): InviteRowAction? = when {
    // Needs-me comes first, so a received pending application opens Detail, not Chat.
    inviteNeedsMe(u) -> InviteRowAction.Detail
    // Chat needs an application with a conversation in ACTIVE or ACCEPTED state, and it carries
    // the status name, for example "ACTIVE". Every other row gets null.
    u.channel == InviteChannel.APPLICATION && u.conversationId != null &&
        (u.status == UnifiedInviteStatus.ACTIVE || u.status == UnifiedInviteStatus.ACCEPTED) ->
        InviteRowAction.Chat(u.conversationId, u.status.name)
    else -> null
}

/**
 * 列表行的引导提示（由 InviteRowAction 映射文案）。
 */
fun inviteLeadHint(u: UnifiedInvite): String? = when (inviteRowAction(u)) {
    is InviteRowAction.Chat -> "点开进入聊天"
    // A Detail action on the invite channel gets no hint; only applications get one.
    InviteRowAction.Detail -> if (u.channel == InviteChannel.APPLICATION) "点开查看详情" else null
    else -> null // null = 不展示
}

/** 可操作按钮清单，仅邀请渠道有。 */
fun inviteButtons(u: UnifiedInvite): List<InviteButton> {
    // Applications always get an empty list.
    if (u.channel != InviteChannel.INVITE) return emptyList()
    val received = u.box == InviteBox.RECEIVED
    return buildList {
        if (u.status == UnifiedInviteStatus.PENDING) {
            // For a received invite, REJECT is added before ACCEPT; a sent pending invite gets
            // only CANCEL.
            if (received) { add(InviteButton.REJECT); add(InviteButton.ACCEPT) }
            else add(InviteButton.CANCEL)
        }
        // CHAT needs ACCEPTED status and a conversation; ACTIVE, rejected and other states add
        // nothing.
        if (u.status == UnifiedInviteStatus.ACCEPTED && u.conversationId != null) {
            add(InviteButton.CHAT)
        }
    }
}

/**
 * 女方先开口的提示；不适用时为 null。
 */
fun inviteFemaleHint(u: UnifiedInvite): String? = when {
    // Shown only while pending or accepted; the wording depends on whether the invite was
    // received.
    u.femaleSpeaksFirst && (u.status == UnifiedInviteStatus.PENDING || u.status == UnifiedInviteStatus.ACCEPTED) ->
        if (u.box == InviteBox.RECEIVED) "接受后由你先开口，他才能回复" else "她已接受时，等她先开口"
    else -> null
}

/**
 * 票面 meta：
 * 约时间 → 约地点（钉点/路线/球馆）→ 付费信息。
 */
fun ticketMetaRows(
    u: UnifiedInvite,
    tz: TimeZone = TimeZone.currentSystemDefault(),
): List<TicketMeta> = buildList {
    // Rows follow a fixed order: time, then location, then pay. Each row is optional, so the list
    // can be empty.
    u.scheduledAtMs?.let { ms -> add(TicketMeta(TicketMetaKind.TIME, formatPlanTimeWeek(ms, tz))) }
    val loc = u.locationLabel
    if (loc != null) {
        // An unknown locationKind adds no location row, even when a label is present.
        when (u.locationKind) {
            "POINT" -> add(TicketMeta(TicketMetaKind.POINT, loc))
            "ROUTE" -> add(TicketMeta(TicketMetaKind.ROUTE, loc, targetId = u.routeId))
            "VENUE" -> {
                val start = u.slotStartAtMs
                val end = u.slotEndAtMs
                // The suffix appears only when both slot ends exist: label "A" with 14:00–16:00
                // gives "A · 14:00-16:00".
                val slot =
                    if (start != null && end != null) {
                        " · ${localDateTimeAt(start, tz).hm()}-${localDateTimeAt(end, tz).hm()}"
                    } else ""
                add(TicketMeta(TicketMetaKind.VENUE, loc + slot, targetId = u.venueId))
            }
        }
    }
    // Any other pay mode, including null, adds no row.
    when (u.payMode) {
        "HOST" -> add(TicketMeta(TicketMetaKind.PAY, "我请客"))
        "AA" -> add(TicketMeta(TicketMetaKind.PAY, "AA"))
        else -> {}
    }
}

/**
 * 待我回应条数的角标文案：0 及以下返回 null（隐藏角标），封顶 99+。
 */
fun pendingBadgeText(n: Int): String? = when {
    // 0 or below gives null, 99 gives "99", and 100 gives "99+".
    n <= 0 -> null
    n > 99 -> "99+"
    else -> n.toString()
}

/*
 * Formats workout values for display: distance in km, duration, pace and a start label relative to
 * now. Negative inputs are clamped, and missing values get a placeholder.
 */
package com.rensavan.feature.route.replay

import com.rensavan.feature.route.data.model.RouteSportType
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// 运动记录展示用的格式化 helper

private fun pad2(value: Int): String = value.toString().padStart(2, '0')

/** 距离（米）→ km，一位小数（18248 → "18.2"）。 */
fun formatKm(distanceM: Int): String {
    // Adding 50 before the integer division rounds half up to tenths: 18250 becomes 183, shown as
    // "18.3".
    val v = (distanceM.coerceAtLeast(0) + 50) / 100 // 四舍五入到 0.1 km
    return "${v / 10}.${v % 10}"
}

/** 秒 → `MM:SS`，≥1h 为 `H:MM:SS`（6242 → 1:44:02）。 */
fun formatDuration(totalSec: Int): String {
    // Negative seconds clamp to zero and show as "00:00".
    val sec = totalSec.coerceAtLeast(0)
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return if (h > 0) "$h:${pad2(m)}:${pad2(s)}" else "${pad2(m)}:${pad2(s)}"
}

/** 配速（秒/公里）→ `M'SS"`（350 → 5'50"）。 */
fun formatPace(secPerKm: Int?): String =
    if (secPerKm == null || secPerKm <= 0) {
        "--"
    } else {
        "${secPerKm / 60}'${pad2(secPerKm % 60)}\""
    }

/** 开始时间标签：今天 / 昨天 / M月D日 + HH:MM（按 zone 换算）。 */
fun startLabel(startedAtMs: Long, nowMs: Long, zone: TimeZone = TimeZone.currentSystemDefault()): String {
    val start = Instant.fromEpochMilliseconds(startedAtMs).toLocalDateTime(zone)
    val today = Instant.fromEpochMilliseconds(nowMs).toLocalDateTime(zone).date
    val hhmm = "${pad2(start.hour)}:${pad2(start.minute)}"
    // This compares calendar dates, not 24-hour spans, so 23:50 yesterday and 00:10 today differ
    // by one day. A start after now makes the difference negative and falls through to the
    // month/day form.
    val dayDiff = today.toEpochDays() - start.date.toEpochDays()
    return when (dayDiff) {
        0 -> "今天 $hhmm"
        1 -> "昨天 $hhmm"
        else -> "${start.monthNumber}月${start.dayOfMonth}日 $hhmm"
    }
}

/** 列表/看板副标题：`跑步 · 今天 07:12`（sport 为 RouteSportType 枚举名）。 */
fun workoutSubtitle(sport: String?, startedAtMs: Long, nowMs: Long, zone: TimeZone = TimeZone.currentSystemDefault()): String {
    // A null or unknown sport name falls back to the generic label.
    val label = RouteSportType.entries.find { it.name == sport }?.label ?: "运动"
    return "$label · ${startLabel(startedAtMs, nowMs, zone)}"
}

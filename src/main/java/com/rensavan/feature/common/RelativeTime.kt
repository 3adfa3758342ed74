/*
 * Formats an epoch-millisecond timestamp as a relative label by comparing it with the current
 * clock in the system default time zone. Branches run from the finest unit to the coarsest.
 */
package com.rensavan.feature.common

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * 把一个毫秒时间戳渲染成国内常见的相对时间：
 * 刚刚 / N分钟前 / N小时前（当天）/ 昨天 / M月D日（今年）/ YYYY/M/D（跨年）。
 */
fun relativeTime(epochMs: Long): String {
    val zone = TimeZone.currentSystemDefault()
    val now = Clock.System.now()
    val then = Instant.fromEpochMilliseconds(epochMs)
    val diffMs = now.toEpochMilliseconds() - then.toEpochMilliseconds()
    // Integer division truncates, so a 59,999 ms gap gives 0 minutes and reads as just now. A
    // future timestamp gives a negative difference and lands there too.
    val minutes = diffMs / 60_000
    val hours = diffMs / 3_600_000
    val localThen = then.toLocalDateTime(zone)
    val localNow = now.toLocalDateTime(zone)
    val yesterday = localNow.date.minus(1, DateTimeUnit.DAY)
    return when {
        minutes < 1 -> "刚刚"
        minutes < 60 -> "${minutes}分钟前"
        // The same-day test matters: 22:00 yesterday seen at 01:00 is 3 hours old but falls
        // through to yesterday.
        hours < 24 && localThen.date == localNow.date -> "${hours}小时前"
        localThen.date == yesterday -> "昨天"
        localThen.year == localNow.year -> "${localThen.monthNumber}月${localThen.dayOfMonth}日"
        else -> "${localThen.year}/${localThen.monthNumber}/${localThen.dayOfMonth}"
    }
}

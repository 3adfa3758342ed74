/*
 * Formats a start and end epoch-millisecond pair as a zero-padded month-day and hour:minute range
 * label.
 */
package com.rensavan.feature.venue.booking

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.text.padStart

/**
 * 跨自然日时显示 04-18 09:00 ~ 04-19 10:00，同一天时只显示结束的时分
 */
fun venueSlotTimeRange(startMs: Long, endMs: Long): String {
    // Both ends use the device's current zone, so whether they fall on the same day depends on
    // where the label is viewed.
    val tz = TimeZone.currentSystemDefault()
    val s = Instant.fromEpochMilliseconds(startMs).toLocalDateTime(tz)
    val e = Instant.fromEpochMilliseconds(endMs).toLocalDateTime(tz)
    fun dt(t: LocalDateTime) = buildString {
        append(t.monthNumber.toString().padStart(2, '0'))
        append('-')
        append(t.dayOfMonth.toString().padStart(2, '0'))
        append(' ')
        append(t.hour.toString().padStart(2, '0'))
        append(':')
        append(t.minute.toString().padStart(2, '0'))
    }
    // For example, 09:00 to 10:30 on 04-18 gives 04-18 09:00 ~ 10:30.
    return if (s.date == e.date) {
        "${dt(s)} ~ ${e.hour.toString().padStart(2, '0')}:${e.minute.toString().padStart(2, '0')}"
    } else {
        "${dt(s)} ~ ${dt(e)}"
    }
}

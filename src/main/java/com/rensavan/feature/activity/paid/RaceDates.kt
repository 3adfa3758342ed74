/*
 * Turns epoch-millisecond timestamps into the date, time, countdown and week labels shown for
 * races. Every method first converts through ldt into Shanghai local time, so day and week
 * boundaries follow that zone whatever the device zone is. The formatters keep no state and are
 * independent. Only untilStart, weekLabel and isThisWeekend compare calendar days, and weekLabel
 * takes its week number from isoWeek.
 */
package com.rensavan.feature.activity.paid

import java.time.DayOfWeek
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * 赛事日期格式化工具。
 * 全部用 Asia/Shanghai 算日历距离。
 */
internal object RaceDates {
    /**
     * All calendar arithmetic uses this fixed zone, so a time just after midnight here counts as
     * the next day even on a device set to another zone.
     */
    private val TZ = TimeZone.of("Asia/Shanghai")
    /**
     * Indexed by isoDayNumber - 1, so Monday (1) maps to index 0 and Sunday (7) to index 6; CN
     * uses the same order.
     */
    private val EN = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
    private val CN = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    private fun ldt(ms: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(ms).toLocalDateTime(TZ)

    /**
     * Pads to at least two digits: 5 becomes "05", 12 stays "12".
     */
    private fun two(n: Int) = n.toString().padStart(2, '0')

    /** 卡片左侧日期块：("05.23","FRI") */
    fun dateBlock(ms: Long): Pair<String, String> {
        val d = ldt(ms)
        return "${two(d.monthNumber)}.${two(d.dayOfMonth)}" to EN[d.dayOfWeek.isoDayNumber - 1]
    }

    fun hm(ms: Long): String {
        val d = ldt(ms)
        return "${two(d.hour)}:${two(d.minute)}"
    }

    fun weekdayCn(ms: Long) = CN[ldt(ms).dayOfWeek.isoDayNumber - 1]

    /** "NO.0523" */
    fun raceNo(ms: Long): String {
        val d = ldt(ms)
        return "NO." + two(d.monthNumber) + two(d.dayOfMonth)
    }

    /** "5月23日 周五 08:30" */
    fun dateTimeCn(ms: Long): String {
        val d = ldt(ms)
        return "${d.monthNumber}月${d.dayOfMonth}日 ${weekdayCn(ms)} ${hm(ms)}"
    }

    /** 短格式 "05.23 10:30" */
    fun mdhm(ms: Long): String {
        val d = ldt(ms)
        return "${two(d.monthNumber)}.${two(d.dayOfMonth)} ${hm(ms)}"
    }

    /** 距开始文案：>=2 天（或次日且满 24 小时）报天数；否则按小时/分钟；<=0 已开始 */
    fun untilStart(startMs: Long, nowMs: Long): String {
        val ms = startMs - nowMs
        if (ms <= 0) return "已开始"
        val dStart = ldt(startMs).date
        val dNow = ldt(nowMs).date
        // Counts calendar dates in Shanghai time, not elapsed 24-hour blocks, so from 23:30 to
        // 00:10 the next day gives days = 1.
        val days = dStart.toEpochDays() - dNow.toEpochDays()
        return when {
            // Now 20:00 and start at 08:00 next day gives days = 1 but only 12 h, so the hours
            // branch prints "12 小时 0 分". Now 08:00 and start at 09:00 next day is 25 h, so it
            // prints 1 day.
            days >= 2 || (days == 1 && ms >= 86_400_000) -> "距开始还有 $days 天"
            // Minutes alone only under an hour on the same day; integer division drops seconds, so
            // 59 s left shows 0 分.
            days == 0 && ms < 3_600_000 -> "距开始 ${ms / 60_000} 分"
            else -> "距开始 ${ms / 3_600_000} 小时 ${(ms % 3_600_000) / 60_000} 分"
        }
    }

    /** 周标签：ISO 周序号 + 本周一~周日 */
    fun weekLabel(nowMs: Long): String {
        val d = ldt(nowMs).date
        // Steps back to this ISO week's Monday; on a Sunday that is 6 days back.
        val monday = d.minus(d.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY)
        val sunday = monday.plus(6, DateTimeUnit.DAY)
        val wk = isoWeek(d)
        return "第 $wk 周 · ${two(monday.monthNumber)}.${two(monday.dayOfMonth)}" +
                "—${two(sunday.monthNumber)}.${two(sunday.dayOfMonth)}"
    }

    /** 开始日期是否落在本周六或周日 */
    fun isThisWeekend(startMs: Long, nowMs: Long): Boolean {
        val d = ldt(nowMs).date
        // The offset is 6 minus today's number, which is -1 on a Sunday, so on Sunday the weekend
        // checked is yesterday and today.
        val sat = d.plus(
            (DayOfWeek.SATURDAY.isoDayNumber - d.dayOfWeek.isoDayNumber),
            DateTimeUnit.DAY
        )
        val sd = ldt(startMs).date
        return sd == sat || sd == sat.plus(1, DateTimeUnit.DAY)
    }

    private fun isoWeek(d: LocalDate): Int {
        // An ISO week belongs to the year holding its Thursday, so dates in early January can
        // count as the last week of the previous year.
        val thursday = d.plus(4 - d.dayOfWeek.isoDayNumber, DateTimeUnit.DAY)
        val jan1 = LocalDate(thursday.year, 1, 1)
        // A Thursday 0 to 6 days after Jan 1 is week 1, 7 to 13 days is week 2, and so on.
        return ((thursday.toEpochDays() - jan1.toEpochDays()) / 7) + 1
    }
}

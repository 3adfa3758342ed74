/*
 * Builds replay display text: a per-member status label showing distance and duration, or why no
 * track appears, and, for group replays only, a header line of title, local session time and
 * member count.
 */
package com.rensavan.feature.route.replay

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * A SOLO kind is never a group, even with several members.
 */
val ReplayData.isGroup: Boolean get() = kind != "SOLO" && members.size > 1

fun memberStatusLabel(m: ReplayMember): String = when {
    // hasTrack is tested first, so it decides the label even when segments are also empty.
    !m.hasTrack -> "未记录轨迹"
    m.segments.isEmpty() -> "轨迹已隐藏"
    else -> buildString {
        append("${formatKm(m.distanceM ?: 0)} 公里")
        val secondsPart = resolveElapsedSec(m.elapsedSec, m.distanceM, m.paceSecPerKm)?.let {
            " · ${formatDuration(it)}"
        }
        // The duration part appears only when resolveElapsedSec returns a value; missing distance
        // reads as 0 km.
        if (secondsPart != null) append(secondsPart)
    }
}

/**
 * "平潮湖骑行 · 5月27日 07:24 · 3 人参加" — the player's header line. Returns null when the replay
 * isn't a group.
 */
fun groupHeaderLine(d: ReplayData): String? {
    if (!d.isGroup) return null
    val parts = buildList {
        d.title?.let(::add)
        d.sessionAtMs?.let { ms ->
            val t = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
            // Uses the device time zone and pads hour and minute to two digits, so 7:04 becomes
            // "07:04".
            add("${t.monthNumber}月${t.dayOfMonth}日 ${t.hour.toString().padStart(2, '0')}:${t.minute.toString().padStart(2, '0')}")
        }
        add("${d.members.size} 人参加")
    }
    return parts.joinToString(" · ")
}

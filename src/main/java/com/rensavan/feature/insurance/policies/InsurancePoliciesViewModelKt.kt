package com.rensavan.feature.insurance.policies

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Maps grant status names to UI labels; unknown values pass through unchanged. */
fun insuranceStatusLabel(status: String): String = when (status) {
    "GRANTED" -> "已生效"
    "PENDING_RETRY" -> "处理中"
    "FAILED" -> "未成功"
    else -> status
}

/**
 * Keeps the first 12 characters plus "…", so a 20-character ref shows 13 characters.
 */
fun truncatePolicyRef(policyRef: String): String =
    if (policyRef.length <= 12) policyRef else policyRef.take(12) + "…"

/** yyyy-MM-dd HH:mm in the given timezone (device timezone by default). */
fun formatGrantedAt(ms: Long?, tz: TimeZone = TimeZone.currentSystemDefault()): String {
    // A missing timestamp renders as a dash placeholder.
    if (ms == null) return "—"
    val dt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(tz)
    // Zero-pads each field, so month 3 and minute 7 render as "03" and "07".
    val m = dt.monthNumber.toString().padStart(2, '0')
    val d = dt.dayOfMonth.toString().padStart(2, '0')
    val h = dt.hour.toString().padStart(2, '0')
    val n = dt.minute.toString().padStart(2, '0')
    return "${dt.year}-$m-$d $h:$n"
}

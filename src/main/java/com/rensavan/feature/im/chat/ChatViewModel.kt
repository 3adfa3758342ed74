package com.rensavan.feature.im.chat

/**
 * Format a female-initiated conversation's expiry timestamp into the warning
 * line shown at the top of [com.rensavan.feature.im.chat.ChatScreen]. Returns
 * null when the conversation has no expiry set so the caller can render nothing
 * instead of an empty row.
 */
fun femaleGateCountdownText(expiresAt: Long, now: Long): String? {
    // A zero or negative expiresAt means no expiry is set.
    if (expiresAt <= 0L) return null
    val remainingMs = expiresAt - now
    if (remainingMs <= 0L) {
        return "开口时限已过，会话可能已自动结束"
    }
    // Integer division floors: 5,400,000 ms (1.5 h) shows 1 hour, and anything under 3,600,000 ms
    // shows the under-an-hour text.
    val hours = remainingMs / (60L * 60L * 1000L)
    return if (hours > 0L) {
        "剩余约 $hours 小时，超时未开口将自动结束"
    } else {
        "剩余不足 1 小时，超时未开口将自动结束"
    }
}

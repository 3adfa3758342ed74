package com.rensavan.feature.upgrade.data

/**
 * Decides whether the prompt should be shown right now.
 * FORCED always shows; any other mode shows unless it was shown within the reminder interval
 * (at least one hour). A missing last-shown time shows.
 * A clock that moved backwards (now < last) is treated as elapsed so reminders never stall.
 */
internal fun shouldShow(
    mode: String,
    remindIntervalHours: Int,
    lastShownEpochMs: Long?,
    nowMs: Long,
): Boolean {
    if (mode == "FORCED") return true
    val last = lastShownEpochMs ?: return true
    if (nowMs < last) return true
    // Zero or negative intervals count as one hour; 24 gives 86,400,000 ms. The Long factor keeps
    // large products from overflowing Int.
    return nowMs - last >= remindIntervalHours.coerceAtLeast(1) * 3_600_000L
}

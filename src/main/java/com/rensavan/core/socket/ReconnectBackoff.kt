package com.rensavan.core.socket

/**
 * Exponential backoff for reconnect attempts: 1s, 3s, 9s, 27s, then capped at [MAX_DELAY_MS].
 * Pure and deterministic (no jitter).
 */
class ReconnectBackoff {
    private val schedule = listOf(1_000L, 3_000L, 9_000L, 27_000L, MAX_DELAY_MS)

    /** Delay in ms before the 1-based [attempt]. */
    fun nextDelayMs(attempt: Int): Long =
        if (attempt - 1 in schedule.indices) schedule[attempt - 1] else MAX_DELAY_MS

    private companion object {
        const val MAX_DELAY_MS = 30_000L
    }
}

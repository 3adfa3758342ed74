package com.rensavan.feature.profile.settings

/** Number of taps needed to unlock diagnostics. */
const val DIAG_TAPS_REQUIRED = 8

/** The taps must all land within this window to count — a slow, scattered set
 *  of taps doesn't accumulate toward the target. */
const val DIAG_TAP_WINDOW_MS = 3_000L

/** Fold one tap into [s] and report whether the unlock target was just reached. */
fun diagTap(s: DiagTapState, now: Long): Pair<DiagTapState, Boolean> {
    var cur = s
    // A window that lapsed before this tap can't contribute, and a first tap
    // always starts a fresh window at [now].
    if (cur.taps == 0 || now - cur.firstAt > DIAG_TAP_WINDOW_MS) {
        // The window runs from the first tap, not the latest: with firstAt 0, a tap at 3000 still
        // counts, while one at 3001 restarts at 1.
        cur = DiagTapState(taps = 0, firstAt = now)
    }
    cur = cur.copy(taps = cur.taps + 1)
    return if (cur.taps >= DIAG_TAPS_REQUIRED) {
        DiagTapState() to true   // unlocked → clear the counter
    } else cur to false
}

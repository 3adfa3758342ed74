package com.rensavan.feature.review

import com.rensavan.core.platform.epochMillis

class AppReviewGateImpl(
    private val store: AppReviewStore,
    private val now: () -> Long = { epochMillis() },
    // Platform review request as an injectable function; returns whether the
    // prompt was actually requested.
    private val prompt: () -> Boolean = { requestAppStoreReview() },
) : AppReviewGate {
    override suspend fun maybePrompt() {
        // Null means never prompted, so the window check is skipped.
        val last = store.lastPromptedAt()
        // Clock skew/backwards jump guard (edge case: 系统时间被调到过去 → 视为可触发).
        val withinWindow = last != null && (now() - last) in 0 until MIN_INTERVAL_MS
        if (withinWindow) return
        if (!prompt()) return // platform declined (e.g. non-iOS target)
        // Stored only after the platform accepts, so a declined request leaves the window
        // unchanged and is retried next call.
        store.setLastPromptedAt(now())
    }

    companion object {
        /**
         * 120 days is 10,368,000,000 ms; the 120L keeps the product in Long and avoids Int
         * overflow.
         */
        const val MIN_INTERVAL_MS = 120L * 24 * 60 * 60 * 1000 // 120天
    }
}

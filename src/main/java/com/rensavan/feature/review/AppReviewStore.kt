package com.rensavan.feature.review

// Tracks the last time AppReviewGate actually invoked the platform prompt, so
// the gate can enforce its dedup window.
interface AppReviewStore {
    /**
     * Null when no prompt has ever been recorded.
     */
    suspend fun lastPromptedAt(): Long?
    suspend fun setLastPromptedAt(epochMs: Long)
}

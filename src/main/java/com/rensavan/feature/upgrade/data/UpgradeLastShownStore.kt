package com.rensavan.feature.upgrade.data

/**
 * Tracks, per strategy, the epoch‑ms timestamp of the last time the prompt was shown.
 * Keyed by `strategyId`, so a strategy that was never shown has no stored value.
 */
interface UpgradeLastShownStore {
    /**
     * Null means never shown, which shouldShow treats as due.
     */
    suspend fun lastShown(strategyId: String): Long?
    suspend fun setLastShown(strategyId: String, epochMs: Long)
}

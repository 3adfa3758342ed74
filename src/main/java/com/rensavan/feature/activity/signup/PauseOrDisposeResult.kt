package com.rensavan.feature.activity.signup

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Pause-or-dispose result of the signup sheet's resume/pause effect; it runs no cleanup.
 */
public class PauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Called on every pause and on dispose. It does nothing, so repeated calls are harmless.
     */
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to release on pause or dispose.
    }
}

/*
 * Provides the pause-or-dispose half of a lifecycle resume/pause effect: it clears the shared
 * deep-link resumed flag and records a host diagnostic.
 */
package com.rensavan.feature

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.rensavan.core.diag.DiagRecorder

/**
 * 深链宿主的 onPauseOrDispose 副作用：复位 deepLinkResumed 标志并记录日志。
 * 对应 Kotlin onPauseOrDispose { } lambda。
 */
class DeepLinkPauseEffect(
    private val scope: LifecycleResumePauseEffectScope,
    private val deepLinkResumed: MutableState<Boolean>,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Clearing the flag lets state readers see the host as not resumed after either a pause or
        // a dispose.
        deepLinkResumed.value = false
        DiagRecorder.host("DL host paused")
    }
}

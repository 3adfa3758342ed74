/*
 * Runs a load callback on entering composition and again on each later lifecycle resume, skipping
 * the first resume, which would repeat the initial load.
 */
package com.rensavan.feature.common.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * 进入时由 [LaunchedEffect] 加载一次；[LifecycleResumeEffect] 跳过首次 resume，之后每次 resume 重新加载。
 */
@Composable
fun LoadOnEnterEffect(key: Any? = Unit, load: () -> Unit) {
    // Both effects call the newest lambda without restarting when the caller passes a new one.
    val latest = rememberUpdatedState(load)
    // Reset whenever key changes, so the new key's first resume is skipped too.
    var skipFirstResume by remember(key) { mutableStateOf(true) }

    LaunchedEffect(key) { latest.value() }

    LifecycleResumeEffect(key) {
        if (skipFirstResume) {
            skipFirstResume = false
        } else {
            latest.value()
        }
        // Nothing to undo on pause or dispose.
        onPauseOrDispose { }
    }
}

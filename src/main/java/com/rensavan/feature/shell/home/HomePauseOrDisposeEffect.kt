/*
 * Pause-or-dispose handler for a LifecycleResumePauseEffect on the home screen. It runs on each
 * pause and when the effect leaves composition, and it writes into the resumed state that the
 * caller owns.
 */
package com.rensavan.feature.shell.home

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import com.rensavan.feature.shell.home.banner.HomeBannerViewModel

/**
 * Home 屏暂停或销毁时：标记为未恢复，并上报 banner 事件。
 */
internal fun LifecycleResumePauseEffectScope.HomePauseOrDisposeEffect(
    bannerVm: HomeBannerViewModel,
    resumed: MutableState<Boolean>,
): LifecyclePauseOrDisposeEffectResult =
    onPauseOrDispose {
        resumed.value = false
        bannerVm.flushEvents()
    }

/*
 * Suspends until the window reports focus by observing isWindowFocused through snapshotFlow,
 * returning at once if it is already focused.
 */
package com.rensavan.feature

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.WindowInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class WindowFocusAwaiter(private val windowInfo: WindowInfo) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean =
        snapshotFlow { windowInfo.isWindowFocused }.first { it }
}

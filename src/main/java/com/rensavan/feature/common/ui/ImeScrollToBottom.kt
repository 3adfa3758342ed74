/*
 * Watches the keyboard's bottom inset and jumps the chat list to its last item each time that
 * inset grows.
 */
package com.rensavan.feature.common.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity

/**
 * 聊天列表：输入法从无到有或高度增长（收起→展开）时，滚到最后一条。
 * 用 [LazyListState.scrollToItem] 直接定位。
 */
@Composable
fun ScrollToBottomOnIme(
    listState: LazyListState,
    itemCount: () -> Int,
) {
    val density = LocalDensity.current
    val ime = WindowInsets.ime
    LaunchedEffect(listState) {
        // Starting at 0 makes the first non-zero inset count as growth.
        var prev = 0
        snapshotFlow { ime.getBottom(density) }.collect { bottom ->
            if (bottom > prev) {
                // Read at scroll time through the lambda, so the count is current rather than
                // captured at launch.
                val n = itemCount()
                if (n > 0) {
                    listState.scrollToItem(n - 1)
                }
            }
            // Updated on every emission, including shrinks: 0→300 scrolls, 300→0 does not, and
            // 0→300 scrolls again.
            prev = bottom
        }
    }
}

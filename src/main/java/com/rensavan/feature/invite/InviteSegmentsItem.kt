package com.rensavan.feature.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * LazyItemScope 版 Segments。
 */
private class InviteHubSegmentsItem(
    private val vm: InviteHubViewModel,
    private val boxState: State<InviteBox>,
    private val pendingState: State<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading both states here recomposes this item when the box or pending count changes;
        // remember(vm) keeps the switch lambda stable.
        InviteSegments(
            active = boxState.value,
            pendingTo = pendingState.value,
            onSwitch = remember(vm) { { box: InviteBox -> vm.switchBox(box) } },
        )
    }
}

package com.rensavan.feature.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * LazyItemScope 版 EmptyState。
 */
private class InviteHubEmptyStateItem(
    private val onGoFindBuddy: () -> Unit,
    private val boxState: State<InviteBox>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // boxState is read during composition, so the empty message follows the active box when it
        // switches.
        InviteEmptyState(
            box = boxState.value,
            onGoFindBuddy = onGoFindBuddy,
        )
    }
}

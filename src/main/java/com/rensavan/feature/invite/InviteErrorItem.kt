package com.rensavan.feature.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.match.ui.UiState

/**
 * LazyItemScope 版 Error 狀態。
 */
private class InviteHubErrorItem(
    private val s: UiState<List<UnifiedInvite>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The cast throws unless s is UiState.Error, so build this item only for the error state.
        InviteErrorState(message = (s as UiState.Error).message)
    }
}

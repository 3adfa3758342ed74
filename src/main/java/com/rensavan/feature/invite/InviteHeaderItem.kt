package com.rensavan.feature.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * LazyItemScope 版 Header。
 */
private class InviteHubHeaderItem(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // onBack is passed on as given, so the caller decides what back does.
        InviteHeader(onBack = onBack)
    }
}

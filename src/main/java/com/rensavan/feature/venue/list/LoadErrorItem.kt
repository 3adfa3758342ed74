/*
 * Shows a centred error state that fills the list width and half its height. The state's error
 * text is the body, and the retry action calls the view model's load.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.component.SbEmptyState

@Composable
internal fun LazyItemScope.venueListError(
    vm: VenueListViewModel,
    ui: VenueListUiState,
) {
    val modifier = Modifier.fillParentMaxWidth().fillParentMaxHeight(0.5f)
    Box(modifier, Alignment.Center) {
        val err = ui.error
        // Keyed on the view model, so the retry callback changes only when the view model does.
        val onRetry: () -> Unit = remember(vm) { { vm.load() } }
        SbEmptyState(
            title = "加载失败",
            body = err,
            actionLabel = "重试",
            onAction = onRetry,
        )
    }
}

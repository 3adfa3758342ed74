package com.rensavan.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** List item content shown while idle: search history with submit, remove and clear actions. */
internal class IdleSectionItem(
    val vm: SearchViewModel,
    val stateDelegate: State<SearchUiState>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Each bound reference is remembered per vm, so IdleSection keeps the same callbacks
        // between recompositions while history updates still reach it.
        IdleSection(stateDelegate.value.history, remember(vm, { vm::onSubmit }), remember(vm, { vm::removeHistory }), remember(vm, { vm::clearHistory }))
    }

}

package com.rensavan.feature.common.city

import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates the supplied [LazyListState] to the target [index].
 */
private suspend fun scrollToItem(
    listState: LazyListState,
    index: Int,
) {
    // Suspends until the scroll animation ends, so call it from a coroutine.
    listState.animateScrollToItem(index)
}

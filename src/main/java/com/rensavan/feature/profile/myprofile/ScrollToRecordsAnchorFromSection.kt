/*
 * Animated scroll to index recordsAnchor; it suspends, so it needs a coroutine.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToRecordsAnchorFromSection(listState: LazyListState, recordsAnchor: Int) {
    listState.animateScrollToItem(recordsAnchor)
}

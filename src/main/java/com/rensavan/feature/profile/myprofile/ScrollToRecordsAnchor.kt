/*
 * Animates the list to the item at recordsAnchor, suspending until scrolling ends.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToRecordsAnchor(listState: LazyListState, recordsAnchor: Int) {
    listState.animateScrollToItem(recordsAnchor)
}

package com.rensavan.feature.group.detail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Lazy list content builder. Each invocation passes the held states, the view model and the
 * receiving scope to GroupDetailContent.messageListContent.
 */
private class GroupDetailLazyListLambda(
    private val uiState: State<GroupDetailUiState>,
    private val vm: GroupDetailViewModel,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<GroupUiMessage?>,
    private val pendingSticker: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(s: LazyListScope) {
        GroupDetailContent.messageListContent(uiState, vm, playingVideoUrl, viewingLoc, pendingSticker, s)
    }
}

package com.rensavan.feature.group.detail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Lazy list content builder. Each invocation passes the held states, the view model and the
 * receiving scope to the message list: one [GroupMessageItemContent] row per message, keyed by id.
 */
private class GroupDetailLazyListLambda(
    private val uiState: State<GroupDetailUiState>,
    private val vm: GroupDetailViewModel,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<GroupUiMessage?>,
    private val pendingSticker: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(s: LazyListScope) {
        val messages = uiState.value.messages
        s.items(messages.size, key = { messages[it].id }) { index ->
            GroupMessageItemContent(messages, vm, uiState, playingVideoUrl, viewingLoc, pendingSticker)(this, index)
        }
    }
}

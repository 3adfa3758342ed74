package com.rensavan.feature.group.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * 消息列表的每一项：取出第 index 条消息并渲染 GroupMessageItem，
 * 各回调经 remember 缓存；selfUid 读取自 ui.value。
 */
internal class GroupMessageItemContent(
    private val items: List<GroupUiMessage>,
    private val vm: GroupDetailViewModel,
    private val ui: State<GroupDetailUiState>,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<GroupUiMessage?>,
    private val pendingSticker: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be within items, or this throws.
        val msg = items[index]
        // Reading ui.value here recomposes the item when selfUid changes. The like and location
        // callbacks are keyed on msg so they always act on the current message. The url setters
        // capture only the state holders, so they are built once.
        GroupMessageItem(
            msg,
            ui.value.selfUid,
            remember(vm, msg) { { vm.toggleLike(msg) } },
            remember { { url: String? -> playingVideoUrl.value = url } },
            remember(msg) { { viewingLoc.value = msg } },
            remember { { url: String? -> pendingSticker.value = url } },
        )
    }
}

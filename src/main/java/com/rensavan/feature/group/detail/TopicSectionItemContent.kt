/*
 * Renders one topic card per lazy-list index and passes that row's topic to the open callback on
 * tap.
 */
package com.rensavan.feature.group.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.group.api.dto.GroupTopicItemDto

/** 话题区：浏览话题卡片（tap 进入会话）。 */
internal class TopicSectionItemContent(
    private val items: List<GroupTopicItemDto>,
    private val onOpenTopic: (GroupTopicItemDto) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list access throws.
        val t = items[index]
        // The lambda captures t, so a tap reports this row's topic rather than a later one.
        TopicCard(t, { onOpenTopic(t) })
    }
}

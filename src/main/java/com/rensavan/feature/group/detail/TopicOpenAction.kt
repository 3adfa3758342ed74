/*
 * No-argument click action bound to one topic, forwarding that same topic to onOpenTopic each time
 * it is invoked.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.group.api.dto.GroupTopicItemDto

/** 关键入口：点击话题时以该话题调用 onOpenTopic。 */
private class TopicOpenAction(
    private val onOpenTopic: (GroupTopicItemDto) -> Unit,
    private val topic: GroupTopicItemDto,
) : () -> Unit {
    override fun invoke() {
        onOpenTopic(topic)
    }
}

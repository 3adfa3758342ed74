/*
 * Index-based key lookup over the topic list, applying key to the topic at that position.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.group.api.dto.GroupTopicItemDto

/** 按位置从话题列表取 key。 */
private class TopicItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<GroupTopicItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

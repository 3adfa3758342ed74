/*
 * Forwards a selected topic item to the view model's openTopic.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.group.api.dto.GroupTopicItemDto

private class OpenTopicRef(private val vm: GroupDetailViewModel) : (GroupTopicItemDto) -> Unit {
    override fun invoke(t: GroupTopicItemDto) {
        vm.openTopic(t)
    }
}

/*
 * Immutable screen state covering topics, the selected tab, the open topic, paged messages with
 * their loading flags and the own uid; by default messages start loading and the hot tab is
 * selected.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.group.api.dto.GroupTopicItemDto

data class GroupDetailUiState(
    val topics: List<GroupTopicItemDto> = emptyList(),
    val topicsLoading: Boolean = false,
    /** false=最新; true=热门 */
    val hotTab: Boolean = true,
    // 当前 tab 正在浏览的话题（null 代表话题看板）
    val currentTopicId: String? = null,
    val currentTopicTitle: String? = null,
    val messages: List<GroupUiMessage> = emptyList(),
    val messagesLoading: Boolean = true,
    val hasMoreOlder: Boolean = false,
    val loadingOlder: Boolean = false,
    /** 自己 uid */
    val selfUid: String? = null,
)

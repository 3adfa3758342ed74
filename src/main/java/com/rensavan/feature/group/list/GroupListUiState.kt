/*
 * Immutable screen state for the group list: load progress, the groups, an error text, a
 * feature-off flag and the in-flight join id.
 */
package com.rensavan.feature.group.list

import com.rensavan.feature.group.api.dto.GroupItemDto

data class GroupListUiState(
    val loading: Boolean = true,
    val groups: List<GroupItemDto> = emptyList(),
    val error: String? = null,
    val featureOff: Boolean = false,
    /** 正在加入的 groupId（防重复点击）. */
    val joiningGroupId: String? = null,
)

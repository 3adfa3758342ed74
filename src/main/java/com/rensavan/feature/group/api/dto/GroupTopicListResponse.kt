/*
 * Carries a serializable list of group topic items plus a hasMore flag.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupTopicListResponse(
    val topics: List<GroupTopicItemDto>,
    val hasMore: Boolean,
)

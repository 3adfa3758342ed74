/*
 * Serializable list of group message items plus a required hasMore flag.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMessageListResponse(
    val messages: List<GroupMessageItemDto>,
    val hasMore: Boolean
)

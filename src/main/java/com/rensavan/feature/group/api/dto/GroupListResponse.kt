/*
 * Serialized group list with a hasMore flag; both fields are required when decoding.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupListResponse(
    val groups: List<GroupItemDto>,
    val hasMore: Boolean,
)

/*
 * Holds one serializable batch of message items with a hasMore flag.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMessageListResponse(
    val items: List<ActivityMessageItemDto>,
    val hasMore: Boolean,
)

/*
 * Serializable page of activity items plus a hasMore flag.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityListResponse(
    val items: List<ActivityItemDto>,
    val hasMore: Boolean,
)

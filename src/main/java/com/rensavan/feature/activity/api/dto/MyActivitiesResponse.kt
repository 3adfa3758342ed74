/*
 * Serializable payload of led and joined activities, in brief and detailed lists, plus an optional
 * summary.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MyActivitiesResponse(
    val led: List<ActivityItemDto> = emptyList(),
    val joined: List<ActivityItemDto> = emptyList(),
    val joinedDetail: List<JoinedActivityDto> = emptyList(),
    val ledDetail: List<LedActivityDto> = emptyList(),
    val summary: MyActivitySummaryDto? = null
)

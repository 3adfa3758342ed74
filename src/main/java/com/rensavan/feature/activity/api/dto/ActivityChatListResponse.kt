/*
 * Serializable wrapper holding the list of activity chat summaries.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatListResponse(
    val chats: List<ActivityChatSummaryDto>,
)

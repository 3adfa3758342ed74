/*
 * Carries one activity chat's summary, decoded with kotlinx serialization.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from input, and each avatar entry may be null.
 */
@Serializable
data class ActivityChatSummaryDto(
    val activityId: String,
    val title: String,
    val coverUrl: String? = null,
    val status: String,
    val lastMessageAt: Long? = null,
    val lastMessagePreview: String? = null,
    val memberAvatars: List<String?> = emptyList(),
)

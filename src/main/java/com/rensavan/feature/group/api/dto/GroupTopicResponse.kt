/*
 * Serializable payload pairing a topic ID with its creation time, stored as a Long.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class GroupTopicResponse(
    val topicId: String,
    val createdAt: Long,
)

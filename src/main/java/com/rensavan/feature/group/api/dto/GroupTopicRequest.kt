/*
 * Serializable group topic request; only title is required, and every other field defaults to
 * null, or false for hasRecruit.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupTopicRequest(
    val title: String,
    val firstMessage: GroupMessageBody? = null,
    val hasRecruit: Boolean = false,
    val coverImageUrl: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val locationText: String? = null,
)

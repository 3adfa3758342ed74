/*
 * Holds a sent message's id, review status and creation time, serializable through
 * kotlinx.serialization.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMessageSendResponse(
    val messageId: String,
    val reviewStatus: String,
    val createdAt: Long,
)

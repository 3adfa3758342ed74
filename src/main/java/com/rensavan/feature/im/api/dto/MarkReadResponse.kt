package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

/**
 * No defaults here, so decoding fails if any of these keys is missing.
 */
@Serializable
data class MarkReadResponse(
    val conversationId: String,
    val lastReadMessageId: String,
    val unreadCount: Int,
)

package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

/**
 * One page of conversation history; hasMore tells whether older messages remain before it.
 */
@Serializable
data class MessageListResponse(
    val messages: List<MessageDto>,
    val hasMore: Boolean = false,
)

/*
 * Wraps a list of conversations with a hasMore flag; both fields are required when decoding.
 */
package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationListResponse(
    val conversations: List<ConversationDto>,
    val hasMore: Boolean,
)

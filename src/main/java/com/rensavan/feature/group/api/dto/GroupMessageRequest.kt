/*
 * Serializable message payload; topicId and mediaUrl default to null, while type, content and
 * clientMsgId must always be supplied.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMessageRequest(
    val topicId: String?          = null,
    val type: String,
    val content: String,
    val mediaUrl: String?         = null,
    val clientMsgId: String
)

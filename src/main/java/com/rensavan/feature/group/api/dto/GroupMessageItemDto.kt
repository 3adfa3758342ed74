/*
 * Carries one group message for kotlinx serialization; only topicId and mediaUrl may be omitted,
 * and they decode as null.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMessageItemDto(
    val id: String,
    val topicId: String? = null,
    val uid: String,
    val type: String,
    val content: String,
    val mediaUrl: String? = null,
    val likeCount: Int,
    val reviewStatus: String,
    val isRecalled: Boolean,
    val createdAt: Long
)

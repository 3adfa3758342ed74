/*
 * One group in a serialized listing; only ambassadorNickname may be absent from the payload, and
 * it then decodes as null.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupItemDto(
    val id: String,
    val name: String,
    val topicCategory: String,
    val memberCount: Int,
    val todayMessageCount: Int,
    val ambassadorNickname: String? = null,
    val joined: Boolean,
    val isFull: Boolean,
)

/*
 * Holds one group topic entry decoded with kotlinx.serialization, with required counts and flags
 * plus optional cover and location data.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails when any field without a default is missing from the input.
 */
@Serializable
data class GroupTopicItemDto(
    val id: String,
    val title: String,
    val uid: String,
    val replyCount: Int,
    val hasRecruit: Boolean,
    val createdAt: Long,
    // 可选字段，接口未返回时为 null。
    val coverImageUrl: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val locationText: String? = null,
)

/*
 * Serializable message like state: the liked flag and the like count.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LikeResponse(
    val messageId: String,
    val liked: Boolean,
    val likeCount: Int,
)

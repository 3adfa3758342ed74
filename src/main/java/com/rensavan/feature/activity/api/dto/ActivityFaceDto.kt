/*
 * Serializable pair of optional nickname and avatar URL, each null when absent from input.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityFaceDto(
    val nickname: String? = null,
    val avatarUrl: String? = null
)

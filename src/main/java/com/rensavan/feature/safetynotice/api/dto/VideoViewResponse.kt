/*
 * Serializable view response with id, status and Long createdAt, all required when decoding.
 */
package com.rensavan.feature.safetynotice.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VideoViewResponse(
    val id: String,
    val status: String,
    val createdAt: Long,
)

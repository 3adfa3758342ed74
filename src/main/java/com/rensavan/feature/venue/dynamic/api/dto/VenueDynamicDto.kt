/*
 * Serializable record of one venue entry with author, type, optional text, image URLs, review
 * status, recall flag and creation time.
 */
package com.rensavan.feature.venue.dynamic.api.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, missing content, imageUrls or isRecalled take their defaults, while any other
 * missing field makes decoding fail.
 */
@Serializable
data class VenueDynamicDto(
    val id: String,
    val venueId: String,
    val authorUid: String,
    val type: String,
    val content: String? = null,
    val imageUrls: List<String> = emptyList(),
    val reviewStatus: String,
    val isRecalled: Boolean = false,
    val createdAtMillis: Long
)

/*
 * Serializable payload with a required type, where omitted content decodes as null and omitted
 * imageUrls as an empty list.
 */
package com.rensavan.feature.venue.dynamic.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateVenueDynamicRequest(
    val type: String,
    val content: String? = null,
    val imageUrls: List<String> = emptyList(),
)

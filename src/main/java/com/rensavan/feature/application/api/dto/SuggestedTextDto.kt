/*
 * Serializable suggested text, pairing its content string with a string id.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SuggestedTextDto(
    val id: String,
    val content: String,
)

/*
 * Serializable group message payload with a type, text content and optional media URL.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

/**
 * Because mediaUrl defaults to null, decoding succeeds when that field is absent.
 */
@Serializable
data class GroupMessageBody(
    val type: String,
    val content: String,
    val mediaUrl: String? = null,
)

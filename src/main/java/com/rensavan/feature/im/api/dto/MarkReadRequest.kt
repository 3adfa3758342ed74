package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

/**
 * Property name becomes the JSON key, so renaming it changes the request body.
 */
@Serializable
data class MarkReadRequest(
    val lastReadMessageId: String,
)

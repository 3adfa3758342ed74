/*
 * Serializable payload with one required Boolean, pinned, which has no default value.
 */
package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationPinRequest(val pinned: Boolean)

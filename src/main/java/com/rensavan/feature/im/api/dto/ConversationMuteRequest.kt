/*
 * Serializable payload with one required Boolean, muted, which has no default value.
 */
package com.rensavan.feature.im.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConversationMuteRequest(val muted: Boolean)

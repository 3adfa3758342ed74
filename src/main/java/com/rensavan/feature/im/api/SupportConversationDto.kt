/*
 * Carries the conversation id that the support conversation request returns inside the envelope's
 * data field.
 */
package com.rensavan.feature.im.api

import kotlinx.serialization.Serializable

@Serializable
data class SupportConversationDto(val id: String)

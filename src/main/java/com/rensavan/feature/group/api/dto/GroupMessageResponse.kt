/*
 * Serializable reply pairing a message id with its review status and a numeric createdAt value.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMessageResponse(val messageId: String, val reviewStatus: String, val createdAt: Long)

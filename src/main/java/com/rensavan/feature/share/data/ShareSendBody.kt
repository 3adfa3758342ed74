/*
 * Serializable request body that sends one target, given by type and id, to conversation and
 * activity id lists, both empty by default.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareSendBody(
    val targetType: String,
    val targetId: String,
    val conversationIds: List<String> = emptyList(),
    val activityIds: List<String> = emptyList(),
    /** Optional short message. */
    val note: String? = null,
)

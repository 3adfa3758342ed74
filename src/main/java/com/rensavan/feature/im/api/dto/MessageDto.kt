package com.rensavan.feature.im.api.dto

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

/**
 * One stored message of a 1:1 conversation, as GET conversations/{id}/messages returns it.
 * posterUrl goes with VIDEO messages and card with SHARE messages; both may be missing.
 */
@Serializable
data class MessageDto(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val type: String,
    val body: String,
    val isRecalled: Boolean = false,
    val posterUrl: String? = null,
    val createdAt: Long,
    val card: ShareCard? = null,
)

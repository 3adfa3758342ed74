/*
 * Serializable send payload in which only content must be given; the other fields take their
 * declared defaults when omitted.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMessageSendRequest(
    val type: String = "TEXT",
    val content: String,
    val mediaUrl: String? = null,
    val clientMsgId: String = "",
)

/*
 * Immutable value for one activity chat: id, title, optional cover URL and optional last-message
 * time.
 */
package com.rensavan.feature.share.ui

data class ShareActivityChat(
    val activityId: String,
    val title: String,
    val coverUrl: String?,
    val lastMessageAt: Long?,
)

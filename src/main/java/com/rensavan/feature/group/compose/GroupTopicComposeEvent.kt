package com.rensavan.feature.group.compose

/**
 * One-off events from [GroupTopicComposeViewModel]: the topic was created, or a toast to show.
 */
sealed interface GroupTopicComposeEvent {
    data object Created : GroupTopicComposeEvent
    data class Toast(val message: String) : GroupTopicComposeEvent
}

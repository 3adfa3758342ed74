/*
 * Renders one chat message bubble for a lazy-list index, marking whether it is the user's own and
 * building handlers from the navigation controller and the screen's shared state holders.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto

/**
 * The same state holders are handed to every bubble this renders.
 */
internal class ActivityMessageItemContent(
    private val items: List<ActivityMessageItemDto>,
    private val selfId: String?,
    private val mineBubbleColor: Color,
    private val navController: NavController,
    private val fullscreenImageUrl: MutableState<String?>,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<ActivityMessageItemDto?>,
    private val pendingSticker: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val dto = items[index]
        // isSelf stays false while selfId is null. Unkeyed handlers are created once per item
        // slot; the location handler is rebuilt when dto changes, the profile and share handlers
        // when navController changes.
        ActivityMessageBubble(
            dto = dto,
            isSelf = selfId != null && dto.uid == selfId,
            bubbleColor = mineBubbleColor,
            onUserClick = remember(navController) { ActivityChatScreenProfileNavigator(navController) },
            onImageClick = remember { ActivityChatScreenFullscreenImage(fullscreenImageUrl) },
            onVideoClick = remember { ActivityChatScreenPlayingVideo(playingVideoUrl) },
            onLocationClick = remember(dto) { ActivityChatScreenViewLocation(dto, viewingLoc) },
            onImageLongClick = remember { ActivityChatScreenPendingSticker(pendingSticker) },
            onShareClick = remember(navController) { ActivityChatScreenShareNavigator(navController) },
        )
    }
}

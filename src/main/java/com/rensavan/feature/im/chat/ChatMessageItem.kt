/*
 * Renders one row of the chat message list as a MessageBubble, and builds the item lambda the list
 * calls for each index. chatItemContent captures the list, the read marker and the shared state
 * holders once, and converts the packed Long bubble colour to a Color; each call then reads that
 * row's message. Image, video, location and long-press taps only write into caller-owned
 * MutableState holders, so the surrounding screen decides what to show. Avatar taps navigate
 * directly, and card clicks go to ChatScreenShareClick.
 */
package com.rensavan.feature.im.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.rensavan.feature.im.data.model.ChatMessage
import com.rensavan.feature.im.data.model.ConversationItem

@Composable
private fun LazyItemScope.ChatMessageItem(
    items: List<ChatMessage>,
    index: Int,
    lastReadMineId: String?,
    mineBubbleColor: Color,
    peer: State<ConversationItem?>,
    navController: NavController,
    selfId: State<String?>,
    selfNickname: State<String?>,
    selfAvatarUrl: State<String?>,
    fullscreenImageUrl: MutableState<String?>,
    playingVideoUrl: MutableState<String?>,
    viewingLoc: MutableState<ChatMessage?>,
    pendingSticker: MutableState<String?>,
) {
    // An index outside items throws IndexOutOfBoundsException.
    val message = items[index]
    // Until selfId loads it is null, so every row renders as the peer's until it arrives.
    val isMine = selfId.value != null && message.senderId == selfId.value
    // Only the own message matching lastReadMineId carries the read marker.
    val isLastReadMine = isMine && message.id == lastReadMineId
    // At most one bubble shows the read marker: the own message whose id equals lastReadMineId.
    MessageBubble(
        message = message,
        isSelf = isMine,
        showRead = isLastReadMine,
        selfBubbleColor = mineBubbleColor,
        peerNickname = peer.value?.peerNickname,
        peerAvatarUrl = peer.value?.peerAvatarUrl,
        selfNickname = selfNickname.value,
        selfAvatarUrl = selfAvatarUrl.value,
        onImageClick = remember { { url: String? -> fullscreenImageUrl.value = url } },
        onVideoClick = remember { { url: String? -> playingVideoUrl.value = url } },
        onLocationClick = remember(message) { { viewingLoc.value = message } },
        onPeerAvatarClick = remember(peer, navController) {
            {
                // Reads peer when the tap happens, so a tap before the conversation entry loads
                // does nothing; with peerUserId "u1" the route is profile/view/u1.
                peer.value?.let { p ->
                    navController.navigate("profile/view/${p.peerUserId}")
                }
                // Makes the lambda's result Unit, because let yields Unit? when peer is null.
                Unit
            }
        },
        onImageLongPress = remember { { url: String? -> pendingSticker.value = url } },
        onCardClick = remember(navController) { ChatScreenShareClick(navController) },
    )
}

/**
 * Item content for [ChatScreenContent]'s message list: row `index` of [items] as a [ChatMessageItem].
 */
internal fun chatItemContent(
    items: List<ChatMessage>,
    lastReadMineId: String?,
    mineBubbleColor: Long,
    peer: State<ConversationItem?>,
    navController: NavController,
    selfId: State<String?>,
    selfNickname: State<String?>,
    selfAvatarUrl: State<String?>,
    fullscreenImageUrl: MutableState<String?>,
    playingVideoUrl: MutableState<String?>,
    viewingLoc: MutableState<ChatMessage?>,
    pendingSticker: MutableState<String?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    ChatMessageItem(
        items, index, lastReadMineId, Color(mineBubbleColor), peer, navController, selfId, selfNickname,
        selfAvatarUrl, fullscreenImageUrl, playingVideoUrl, viewingLoc, pendingSticker,
    )
}

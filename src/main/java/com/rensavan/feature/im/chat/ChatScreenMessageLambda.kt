package com.rensavan.feature.im.chat

import androidx.compose.runtime.Composable
import com.rensavan.core.share.ShareCard
import com.rensavan.feature.im.data.model.ChatMessage

/** Renders a single chat message bubble with its click handlers. */
@Composable
internal fun chatScreenMessageContent(message: ChatMessage, isMine: Boolean, showAvatar: Boolean, timestamp: Long, senderName: String, avatarUrl: String, text: String, imageUrl: String, onImageClick: (String) -> Unit, onVideoClick: (String) -> Unit, onLocationClick: () -> Unit, onAvatarClick: () -> Unit, onShareClick: (ShareCard) -> Unit, onStickerClick: (String) -> Unit) {
    // Passes every argument straight through; the timestamp goes in as timestampMs, so callers
    // must supply milliseconds, and each click callback reaches the bubble as given.
    MessageBubble(msg = message, isMine = isMine, showAvatar = showAvatar, timestampMs = timestamp, senderName = senderName, avatarUrl = avatarUrl, text = text, imageUrl = imageUrl, onImageClick = onImageClick, onVideoClick = onVideoClick, onLocationClick = onLocationClick, onAvatarClick = onAvatarClick, onShareClick = onShareClick, onStickerClick = onStickerClick)
}

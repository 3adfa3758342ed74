/*
 * Gets and sets whether a conversation is muted, by conversation id.
 */
package com.rensavan.core.data.chat

/** Client-side chat mute. */
interface ChatMuteStore {
    suspend fun isMuted(conversationId: String): Boolean
    suspend fun setMuted(conversationId: String, muted: Boolean)
}

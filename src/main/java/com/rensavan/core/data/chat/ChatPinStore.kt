/*
 * Gets and sets whether a chat is pinned, by chat id.
 */
package com.rensavan.core.data.chat

interface ChatPinStore {
    suspend fun isPinned(chatId: String): Boolean
    suspend fun setPinned(chatId: String, pinned: Boolean)
}

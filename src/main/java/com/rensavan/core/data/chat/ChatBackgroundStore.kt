/*
 * Gets and sets the background chosen for one conversation.
 */
package com.rensavan.core.data.chat

interface ChatBackgroundStore {
    suspend fun background(conversationId: String): String?
    suspend fun setBackground(conversationId: String, backgroundId: String?)
}

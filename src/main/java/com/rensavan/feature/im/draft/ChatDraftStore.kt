package com.rensavan.feature.im.draft

/**
 * Per-chat unsent-text drafts that survive leaving and re-entering the chat screen.
 */
interface ChatDraftStore {
    /**
     * Null and empty are both treated as no draft by the effect.
     */
    suspend fun read(chatKey: String): String?
    fun save(chatKey: String, text: String)
}

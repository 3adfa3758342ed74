/*
 * Keeps mute flags as boolean preferences keyed "chatmute_" plus the conversation id. Only muted
 * conversations have an entry.
 */
package com.rensavan.core.data.chat

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

internal class ChatMuteStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : ChatMuteStore {

    private fun key(conversationId: String) = PreferencesKeys.booleanKey("chatmute_$conversationId")

    /**
     * A missing key reads as false, so a chat that was never muted looks the same as one that was
     * unmuted.
     */
    override suspend fun isMuted(conversationId: String): Boolean =
        dataStore.data.first()[key(conversationId)] ?: false

    override suspend fun setMuted(conversationId: String, muted: Boolean) {
        dataStore.edit { prefs ->
            if (muted) prefs[key(conversationId)] = true else prefs.remove(key(conversationId))
        }
    }
}

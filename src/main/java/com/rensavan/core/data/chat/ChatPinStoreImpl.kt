/*
 * Keeps a pinned flag for each chat in a Preferences DataStore, with one boolean key per chat
 * built by key(). isPinned and setPinned both go through that key.
 */
package com.rensavan.core.data.chat

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Default [ChatPinStore]: DataStore (Preferences) 一組 boolean key
 * `chatpin_<chatId>`。
 */
class ChatPinStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : ChatPinStore {

    internal fun key(chatId: String): Preferences.Key<Boolean> = PreferencesKeys.booleanKey("chatpin_$chatId")

    /**
     * Reads only the first current snapshot. A missing key reads as false.
     */
    override suspend fun isPinned(chatId: String): Boolean =
        dataStore.data.first()[key(chatId)] ?: false

    override suspend fun setPinned(chatId: String, pinned: Boolean) {
        // Unpinning removes the key instead of storing false, and isPinned treats both cases the
        // same.
        dataStore.edit { prefs -> if (pinned) prefs[key(chatId)] = true else prefs.remove(key(chatId)) }
    }
}

/*
 * Keeps each conversation's background id in a Preferences DataStore under a key built from the
 * conversation id. A conversation with no entry has no background stored.
 */
package com.rensavan.core.data.chat

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

internal class ChatBackgroundStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : ChatBackgroundStore {

    /**
     * The key is "chatbg_" plus the id, so "abc" becomes "chatbg_abc". The "chatmute_" keys follow
     * the same pattern under a different prefix.
     */
    private fun key(conversationId: String) = PreferencesKeys.stringKey("chatbg_$conversationId")

    override suspend fun background(conversationId: String): String? =
        dataStore.data.first()[key(conversationId)]

    override suspend fun setBackground(conversationId: String, backgroundId: String?) {
        dataStore.edit { prefs ->
            if (backgroundId == null || backgroundId == "default") {
                prefs.remove(key(conversationId))
            } else {
                prefs[key(conversationId)] = backgroundId
            }
        }
    }
}

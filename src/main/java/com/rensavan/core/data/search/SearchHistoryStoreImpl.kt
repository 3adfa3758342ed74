/*
 * Persists search history as one Preferences DataStore string, parsed on each read and rewritten
 * inside edit transactions. add leaves ordering, deduplication and the size cap to mergeHistory;
 * remove drops exact matches; clear deletes the key.
 */
package com.rensavan.core.data.search

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

class SearchHistoryStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : SearchHistoryStore {
    // Entries are stored as one newline-separated string.
    private val historyKey = stringPreferencesKey("search_history")

    /**
     * A missing key gives an empty list, and blank segments are dropped.
     */
    private fun parse(raw: String?): List<String> =
        raw?.split("\n")?.filter { it.isNotBlank() }.orEmpty()

    override suspend fun list(): List<String> =
        parse(dataStore.data.first()[historyKey])

    override suspend fun add(word: String) {
        dataStore.edit { prefs ->
            val next = mergeHistory(parse(prefs[historyKey]), word)
            // mergeHistory turns newlines into spaces, so joining with a newline cannot split an
            // entry. An empty list removes the key.
            if (next.isEmpty()) prefs.remove(historyKey) else prefs[historyKey] = next.joinToString("\n")
        }
    }

    override suspend fun remove(word: String) {
        dataStore.edit { prefs ->
            val next = parse(prefs[historyKey]).filter { it != word }
            if (next.isEmpty()) prefs.remove(historyKey) else prefs[historyKey] = next.joinToString("\n")
        }
    }

    override suspend fun clear() {
        dataStore.edit { prefs -> prefs.remove(historyKey) }
    }
}

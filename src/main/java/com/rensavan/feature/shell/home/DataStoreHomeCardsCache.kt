/*
 * Stores a list of HomeCardConfig as one JSON string in a Preferences DataStore, and serves it
 * back as a live Flow or as a one-time snapshot. Every path goes through the same key and list
 * serializer, so writes show up in observe().
 */
package com.rensavan.feature.shell.home

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class DataStoreHomeCardsCache(
    private val dataStore: DataStore<Preferences>,
    private val json: Json,
) : HomeCardsCache {

    private val key = PreferencesKeys.stringKey("home_cards_config_json")
    private val serializer = ListSerializer(HomeCardConfig.serializer())

    /**
     * A missing entry and JSON that fails to decode both give an empty list, so callers never see
     * an exception from corrupt data.
     */
    private fun decode(s: String?): List<HomeCardConfig> {
        if (s == null) return emptyList()
        return runCatching { json.decodeFromString(serializer, s) }.getOrNull() ?: emptyList()
    }

    override fun observe(): Flow<List<HomeCardConfig>> =
        dataStore.data.map { prefs -> decode(prefs[key]) }

    override suspend fun read(): List<HomeCardConfig> =
        decode(dataStore.data.first()[key])

    override suspend fun write(cards: List<HomeCardConfig>) {
        // Replaces the whole stored list each time, and any later emission of observe() carries
        // it.
        dataStore.edit { prefs -> prefs[key] = json.encodeToString(serializer, cards) }
    }
}

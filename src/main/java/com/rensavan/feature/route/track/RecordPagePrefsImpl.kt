/*
 * Persists the recording screen's page in a Preferences DataStore as the enum's name under one
 * string key, and reads it back by matching that name.
 */
package com.rensavan.feature.route.track

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class RecordPagePrefsImpl(private val dataStore: DataStore<Preferences>) : RecordPagePrefs {

    private val key = stringPreferencesKey("workout_record_page")

    override suspend fun get(): RecordPage {
        val raw = dataStore.data.first()[key]
        // A missing key or a name matching no entry falls back to MAP.
        return RecordPage.entries.firstOrNull { it.name == raw } ?: RecordPage.MAP
    }

    override suspend fun set(page: RecordPage) {
        dataStore.edit { it[key] = page.name }
    }
}

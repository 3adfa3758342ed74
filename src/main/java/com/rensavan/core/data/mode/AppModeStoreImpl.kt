/*
 * Persists the app mode as its enum name under one preferences key and reads it back, defaulting
 * to personal.
 */
package com.rensavan.core.data.mode

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class AppModeStoreImpl(private val dataStore: DataStore<Preferences>) : AppModeStore {
    private val modeKey = PreferencesKeys.stringKey("last_mode")

    override suspend fun get(): AppMode {
        // Takes one snapshot of the stored preferences; a missing key means personal mode.
        val stored = dataStore.data.first()[modeKey] ?: return AppMode.PERSONAL
        // Unknown stored names fall back to the default mode
        return runCatching { AppMode.valueOf(stored) }.getOrDefault(AppMode.PERSONAL)
    }

    override suspend fun set(mode: AppMode) {
        // Stores the enum name so get can parse it back with valueOf.
        dataStore.edit { it[modeKey] = mode.name }
    }
}

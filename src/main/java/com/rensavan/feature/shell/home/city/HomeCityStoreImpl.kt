/*
 * Backs HomeCityStore with a Preferences DataStore, keeping each city name under its own string
 * key. Reads take the first snapshot from data, and writes go through edit, so the two names are
 * stored and cleared independently.
 */
package com.rensavan.feature.shell.home.city

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.first

internal class HomeCityStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : HomeCityStore {

    private val manualKey = stringPreferencesKey("home_city_manual")
    private val lastShownKey = stringPreferencesKey("home_city_last_shown")

    override suspend fun manualCityName(): String? = dataStore.data.first()[manualKey]

    override suspend fun setManualCityName(name: String?) {
        // A null name removes the key, so later reads return null.
        dataStore.edit { prefs ->
            if (name == null) prefs.remove(manualKey) else prefs[manualKey] = name
        }
    }

    override suspend fun lastShownCityName(): String? = dataStore.data.first()[lastShownKey]

    override suspend fun setLastShownCityName(name: String) {
        dataStore.edit { prefs -> prefs[lastShownKey] = name }
    }
}

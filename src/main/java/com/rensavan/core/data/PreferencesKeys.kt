package com.rensavan.core.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * DataStore preference keys by type, under the names the stores use (`stringKey`, `longKey`,
 * `booleanKey`); each is DataStore's own key of that type.
 */
object PreferencesKeys {
    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)
    fun longKey(name: String): Preferences.Key<Long> = longPreferencesKey(name)
    fun booleanKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)
}

/*
 * Keeps the chosen theme style in a StateFlow that starts at DEFAULT and mirrors a string stored
 * in DataStore. Call hydrate to load the stored value, and setStyle to write to DataStore before
 * updating the flow. The feature-off flag lives only in memory and is never persisted.
 */
package com.rensavan.core.theme

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Holds the current client-chosen theme style. Persists to DataStore.
 */
class ThemeController(private val dataStore: DataStore<Preferences>) {

    private val styleKey = PreferencesKeys.stringKey("theme_style")

    private val _style = MutableStateFlow(ClientThemeStyle.DEFAULT)
    val style: StateFlow<ClientThemeStyle> = _style.asStateFlow()

    private val _featureOff = MutableStateFlow(false)
    val featureOff: StateFlow<Boolean> = _featureOff.asStateFlow()

    /**
     * Leaves the flow unchanged when nothing is stored, and an unrecognised name falls back to
     * DEFAULT.
     */
    suspend fun hydrate() {
        val stored = dataStore.data.first()[styleKey] ?: return
        _style.value = parse(stored)
    }

    /**
     * If the DataStore edit throws, the flow keeps its previous style.
     */
    suspend fun setStyle(style: ClientThemeStyle) {
        dataStore.edit { it[styleKey] = style.name }
        _style.value = style
    }

    fun setFeatureOff(off: Boolean) { _featureOff.value = off }

    private fun parse(raw: String): ClientThemeStyle =
        ClientThemeStyle.entries.firstOrNull { it.name == raw } ?: ClientThemeStyle.DEFAULT
}

/*
 * Stores the She entrance collapsed flag as a single boolean preference in a DataStore, and reads
 * and writes it under one fixed key.
 */
package com.rensavan.core.data.she

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

public class SheEntranceStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : SheEntranceStore {
    private val key = PreferencesKeys.booleanKey("she_entrance_collapsed")

    /**
     * Takes only the current snapshot of the data, and a key that was never set reads as false.
     */
    override suspend fun collapsed(): Boolean = dataStore.data.first()[key] ?: false

    override suspend fun setCollapsed(collapsed: Boolean) {
        dataStore.edit { it[key] = collapsed }
    }
}

/*
 * Persists last-shown times in a Preferences DataStore, one long entry per strategy id.
 */
package com.rensavan.feature.upgrade.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

internal class UpgradeLastShownStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : UpgradeLastShownStore {
    /**
     * The fixed prefix plus the raw id gives each strategy its own key.
     */
    private fun key(id: String) = longPreferencesKey("upgrade_last_shown_$id")
    /**
     * Reads the first data snapshot; null when the strategy has no stored time.
     */
    override suspend fun lastShown(strategyId: String) = dataStore.data.first()[key(strategyId)]
    override suspend fun setLastShown(strategyId: String, epochMs: Long) {
        dataStore.edit { it[key(strategyId)] = epochMs }
    }
}

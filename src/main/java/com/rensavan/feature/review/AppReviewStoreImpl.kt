/*
 * Persists the last review prompt time as epoch milliseconds under a single long key in a
 * Preferences DataStore.
 */
package com.rensavan.feature.review

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

class AppReviewStoreImpl(private val dataStore: DataStore<Preferences>) : AppReviewStore {
    private val key = longPreferencesKey("app_review_last_prompted_at")

    /**
     * Returns null before the first write, and the gate treats null as outside the window.
     */
    override suspend fun lastPromptedAt(): Long? =
        dataStore.data.first()[key]

    override suspend fun setLastPromptedAt(epochMs: Long) {
        dataStore.edit { it[key] = epochMs }
    }
}

/*
 * Keeps each activity's last-opened time as a Long in Preferences DataStore, one key per id.
 */
package com.rensavan.core.data.activityread

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

class ActivityReadStoreImpl(private val dataStore: DataStore<Preferences>) : ActivityReadStore {

    /**
     * The same id always builds an equal key, so markOpened overwrites the earlier value.
     */
    private fun key(activityId: String) = longPreferencesKey("actread_$activityId")

    /**
     * Reads one current snapshot; an id never marked returns 0L.
     */
    override suspend fun lastOpened(activityId: String): Long =
        dataStore.data.first()[key(activityId)] ?: 0L

    override suspend fun markOpened(activityId: String, atEpochMs: Long) {
        dataStore.edit { it[key(activityId)] = atEpochMs }
    }
}

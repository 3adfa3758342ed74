/*
 * Builds the app's Preferences DataStore on a file in the app's private files directory, converted
 * to an okio path.
 */
package com.rensavan.core.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlin.io.resolve
import okio.Path.Companion.toPath

/**
 * Each call builds a new DataStore, and DataStore allows only one active instance per file in a
 * process.
 */
fun preferencesDataStore(context: Context): DataStore<Preferences> =
    PreferenceDataStoreFactory.createWithPath(
        produceFile = {
            context.filesDir.resolve("datastore/rensavan_prefs.preferences_pb").absolutePath.toPath()
        },
    )

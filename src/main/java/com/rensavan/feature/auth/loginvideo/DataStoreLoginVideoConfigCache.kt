/*
 * Persists a LoginVideoConfig as one JSON string under a single DataStore preferences key. read
 * takes the current snapshot and returns null when the key is absent or decoding fails. write
 * overwrites that key.
 */
package com.rensavan.feature.auth.loginvideo

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// 持久化 LoginVideoConfig JSON（kotlinx-serialization）；解析失败时视为无缓存。
internal class DataStoreLoginVideoConfigCache(
    private val dataStore: DataStore<Preferences>,
    private val json: Json,
) : LoginVideoConfigCache {
    private val key = stringPreferencesKey("login_video_config_json")

    override suspend fun read(): LoginVideoConfig? {
        val s = dataStore.data.first()[key] ?: return null
        // runCatching swallows any decode error, so a malformed or incompatible entry reads as no
        // cache instead of throwing.
        return runCatching { json.decodeFromString<LoginVideoConfig>(s) }.getOrNull()
    }

    override suspend fun write(c: LoginVideoConfig) {
        dataStore.edit { it[key] = json.encodeToString(c) }
    }
}

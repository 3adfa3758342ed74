/*
 * Keeps the login session (access token, refresh token and expiry time) in a Preferences
 * DataStore. The getters each read one current snapshot, setSession writes all three values
 * together and clear removes them together.
 */
package com.rensavan.core.data.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.data.PreferencesKeys
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

internal class TokenStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : TokenStore {

    private val accessKey = PreferencesKeys.stringKey("access_token")
    private val refreshKey = PreferencesKeys.stringKey("refresh_token")
    private val expiresKey = PreferencesKeys.longKey("expires_at")

    /**
     * Each getter takes its own snapshot, so a write between two calls can give a token and an
     * expiry from different sessions.
     */
    override suspend fun accessToken(): String? = dataStore.data.first()[accessKey]

    override suspend fun refreshToken(): String? = dataStore.data.first()[refreshKey]

    override suspend fun expiresAt(): Long? = dataStore.data.first()[expiresKey]

    override suspend fun setSession(access: String, refresh: String, expiresAt: Long) {
        // All three keys change in a single edit transaction, so readers see either the whole old
        // session or the whole new one.
        dataStore.edit { prefs ->
            prefs[accessKey] = access
            prefs[refreshKey] = refresh
            prefs[expiresKey] = expiresAt
        }
    }

    override suspend fun clear() {
        // Only the three session keys are removed; other entries in the same DataStore are kept.
        dataStore.edit { prefs ->
            prefs.remove(accessKey)
            prefs.remove(refreshKey)
            prefs.remove(expiresKey)
        }
    }
}

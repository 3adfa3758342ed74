package com.rensavan.feature.shell.home.banner

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * DataStore-backed cache of a banner list. Stores the full
 * [HomeBannerListDto] as a JSON string.
 *
 * The cached payload is tagged with the JWT subject of the signed-in
 * account. A read where the tagged subject differs from the current one
 * returns null, the same as when nothing is cached yet.
 */
class DataStoreHomeBannerCache(
    private val dataStore: DataStore<Preferences>,
    private val json: Json,
    private val authState: AuthStateHolder,
) : HomeBannerCache {

    private val key = stringPreferencesKey(STORE_KEY)

    private fun currentUid(): String? =
        (authState.state.value as? AuthState.Authenticated)?.let { jwtSubjectOrNull(it.accessToken) }

    override suspend fun read(): HomeBannerListDto? {
        // With no stored entry, read returns null, just as on a uid mismatch.
        val raw = dataStore.data.first()[key] ?: return null
        // A payload that fails to decode reads as absent instead of throwing.
        val stored = runCatching { json.decodeFromString(StoredHomeBanners.serializer(), raw) }.getOrNull()
            ?: return null
        // When signed out, both uids are null, so only entries written while signed out match.
        return if (stored.uid == currentUid()) stored.list else null
    }

    override suspend fun write(list: HomeBannerListDto) {
        // uid is null when the auth state is not Authenticated.
        val stored = StoredHomeBanners(uid = currentUid(), list = list)
        dataStore.edit { it[key] = json.encodeToString(StoredHomeBanners.serializer(), stored) }
    }

    private companion object {
        /**
         * Renaming this key strands entries stored under the previous name.
         */
        const val STORE_KEY = "home_banners_v2"
    }
}

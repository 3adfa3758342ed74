/*
 * Backs the agreement flag with one boolean Preferences DataStore key. Reads map the stored value,
 * and the only write sets it to true.
 */
package com.rensavan.core.data.privacy

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val KEY_PRIVACY_AGREED = booleanPreferencesKey("privacy_agreed")

class PrivacyConsentStoreImpl(
    private val dataStore: DataStore<Preferences>,
) : PrivacyConsentStore {
    // Before any setAgreed call the key is absent, so the flow emits false.
    override val agreedFlow: Flow<Boolean> =
        dataStore.data.map { prefs -> prefs[KEY_PRIVACY_AGREED] ?: false }

    override suspend fun setAgreed() {
        dataStore.edit { prefs -> prefs[KEY_PRIVACY_AGREED] = true }
    }
}
